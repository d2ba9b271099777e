/*
 * Lays out one poll question as a header row followed by one row per option. setQuestion stores
 * the question together with the poll context (indexes, ids, voted flag and mode), and each option
 * row receives that context when it is bound. setListener supplies the GroupVoteListener, which
 * option holders take when they are created. Row 0 is the question header and row n shows option
 * n-1.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GVQuestion;
import com.ixletia.ui.listener.GroupVoteListener;
import com.ixletia.ui.viewholder.VoteProgressViewHolder;
import com.ixletia.ui.viewholder.VoteQuestionViewHolder;

public class CompanyRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    GVQuestion question;

    int questionIndex;
    int voteIndex;
    String pollId;
    String groupId;
    boolean isVoted;
    int mode;
    GroupVoteListener listener;

    private final int headerType = 3;
    private final int optionType = 4;

    /**
     * Stores the values without notifying, so the caller refreshes the adapter afterwards.
     */
    public void setQuestion(GVQuestion question, int questionIndex, int voteIndex,
                            String pollId,String groupId, boolean isVoted, int mode){
        this.question = question;
        this.questionIndex = questionIndex;
        this.voteIndex = voteIndex;
        this.pollId = pollId;
        this.groupId = groupId;
        this.isVoted = isVoted;
        this.mode = mode;
    }

    public void setListener(GroupVoteListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With no question, every position would be a header, but getItemCount then returns 0, so
        // no rows are actually bound.
        if(question == null || position == 0) return headerType;
        return optionType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Option rows get the listener. The header holder is built with null in its place.
        if(viewType != headerType)
            return new VoteProgressViewHolder(parent, listener);
        return new VoteQuestionViewHolder(parent, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof VoteQuestionViewHolder){
            ((VoteQuestionViewHolder)holder).bind(question, mode, questionIndex);
        }
        if(holder instanceof VoteProgressViewHolder && question!=null && question.getOptions()!= null){
            // Position 0 is taken by the header, so the option index is one less: position 3 binds
            // option 2.
            int optionIndex = position - 1;
            // Guards against a position beyond the current option list. The raw position, not
            // optionIndex, is what gets passed to the holder.
            if(optionIndex < question.getOptions().size())
                ((VoteProgressViewHolder)holder).bind(question.getOptions().get(optionIndex), position, voteIndex,
                        questionIndex, pollId, groupId, question.getId(), isVoted, question.getMost());
        }
    }

    @Override
    public int getItemCount() {
        if(question == null) return 0;
        // A question with no options still shows its header, so the count is 1. With three options
        // it is 4.
        if(question.getOptions() == null || question.getOptions().size()==0) return 1;
        return question.getOptions().size()+1;
    }
}
