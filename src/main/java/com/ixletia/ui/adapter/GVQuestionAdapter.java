/*
 * Lays out one GVQuestion as a header row followed by one row per option. Position 0 is the header
 * and position n maps to option n-1, so a question with three options yields four rows.
 * setQuestion only stores the question, type, answer count and enabled flag, and the listeners are
 * chosen per row from the question type when each holder is created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GVQuestion;
import com.ixletia.ui.viewholder.VoteOptionViewHolder;
import com.ixletia.ui.viewholder.VoteQuestionViewHolder;

public class GVQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes for the header and option rows; getItemViewType returns only these two.
     */
    private final int headerViewType = 3;
    private final int optionViewType = 4;

    GVQuestion question;
    int questionType;
    int answerCount;
    boolean enabled;

    com.ixletia.ui.listener.RangeListener optionListener;
    com.ixletia.ui.listener.AddRemoveListener clickListener;

    public void setClickListener(com.ixletia.ui.listener.AddRemoveListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does not notify the adapter; callers must refresh after setting a new question.
     */
    public void setQuestion(GVQuestion question,int questionType,int answerCount,boolean enabled) {
        this.question = question;
        this.questionType = questionType;
        this.answerCount = answerCount;
        this.enabled = enabled;
    }

    public void setOptionListener(com.ixletia.ui.listener.RangeListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null question still reports the header type, though getItemCount is then 0.
        if(question==null || position==0){
            return headerViewType;
        }
        else{
            return optionViewType;
        }
    }

    /**
     * The listener is fixed when a holder is built, so changing questionType later does not rewire
     * holders that are recycled.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // question type 5: listener goes to the header instead of the options
        if(viewType!=headerViewType)
        {
            // Option rows built for type 5 get a null listener.
            if(questionType== 5){
                return new VoteOptionViewHolder(parent,null);
            }
            else {
                return new VoteOptionViewHolder(parent, optionListener);
            }
        }
        else
        {
            if(questionType== 5) {
                return new VoteQuestionViewHolder(parent, clickListener);
            }
            else {
                return new VoteQuestionViewHolder(parent,null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof VoteQuestionViewHolder){
            ((VoteQuestionViewHolder) holder).bind(question,answerCount,questionType);
        }
        else if(holder instanceof VoteOptionViewHolder && question!=null){
            // Guards the option index: with two options, position 3 gives index 2, which is
            // skipped rather than read past the end.
            if(question.getOptions()!=null && position-1<question.getOptions().size()){
                ((VoteOptionViewHolder) holder).bind(question.getOptions().get(position-1),position,question.getLeast(),question.getMost(),enabled,questionType);
            }
        }
    }

    @Override
    public int getItemCount() {
        if(question==null){
            return 0;
        }
        else if(question.getOptions()==null || question.getOptions().size()==0){
            // A question without options still shows its header as the single row.
            return 1;
        }
        else{
            return question.getOptions().size()+1;
        }
    }


}
