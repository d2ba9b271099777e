/*
 * Shows the questions of a GroupVote, with displayMode choosing both the holder class and the
 * arguments bind receives. setGroupVote supplies the questions and the mode, and must run before
 * layout; until then the mode is 0, which gives no rows. Mode 2 uses CompanyRecommendViewHolder2
 * with the submit listener and the vote's count, ID, group and secrecy flag. Modes 1, 3 and 4 use
 * CompanyRecommendViewHolder with the question listener, and mode 5 uses it with the option
 * listener.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GVQuestion;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.listener.AddRemoveListener;
import com.ixletia.ui.listener.GroupVoteListener;
import com.ixletia.ui.listener.RangeListener;
import com.ixletia.ui.viewholder.CompanyRecommendViewHolder;
import com.ixletia.ui.viewholder.CompanyRecommendViewHolder2;

import java.util.ArrayList;

public class GroupVoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    GroupVote groupVote;
    ArrayList<GVQuestion> questions;
    RangeListener questionListener;
    GroupVoteListener submitListener;
    AddRemoveListener optionListener;
    /**
     * Stays 0 until setGroupVote runs. Any value outside 1 to 5 gives zero rows.
     */
    int displayMode=0;
    public void setOptionListener(AddRemoveListener l) {
        this.optionListener = l;
    }

    public void setSubmitListener(GroupVoteListener l) {
        this.submitListener = l;
    }

    /**
     * groupVote must not be null here, because its questions are read at once. The view is not
     * notified of the change.
     */
    public void setGroupVote(GroupVote groupVote,int displayMode) {
        this.groupVote = groupVote;
        this.questions = groupVote.getQuestions();
        this.displayMode=displayMode;
    }

    public void setQuestionListener(RangeListener questionListener) {
        this.questionListener = questionListener;
    }

    /**
     * The view type equals displayMode, so each mode maps to one holder class. Listeners are
     * captured here, so their setters must run before the first layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==1) {
            return new CompanyRecommendViewHolder(parent,questionListener);
        }
        else if (viewType==2) {
            return new CompanyRecommendViewHolder2(parent, submitListener);
        }
        else if (viewType==3) {
            return new CompanyRecommendViewHolder(parent,questionListener);
        }
        else if (viewType==4) {
            return new CompanyRecommendViewHolder(parent,questionListener);
        }
        else if (viewType==5) {
            return new CompanyRecommendViewHolder(parent, optionListener);
        }
        // Type 0 arises only when displayMode is outside 1 to 5, and then getItemCount is 0, so no
        // holder is requested.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch rechecks the holder class before casting. Mode 5 passes no answerable flag.
        if(displayMode==1) {
            if (questions != null && position < questions.size() && holder instanceof CompanyRecommendViewHolder) {
                ((CompanyRecommendViewHolder) holder).bind(questions.get(position),position,displayMode,groupVote.isAnswerable());
            }
        }
        else if(displayMode==2){
            if (questions != null && position < questions.size() && holder instanceof CompanyRecommendViewHolder2) {
                ((CompanyRecommendViewHolder2) holder).bind(questions.get(position),position,displayMode,groupVote.getSubmitCount(),groupVote.getId(),groupVote.getGroupID(),groupVote.isSecret());
            }
        }
        else if(displayMode==3){
            if (questions != null && position < questions.size() && holder instanceof CompanyRecommendViewHolder) {
                ((CompanyRecommendViewHolder) holder).bind(questions.get(position),position,displayMode,groupVote.isAnswerable());
            }
        }
        else if(displayMode==4){
            if (questions != null && position < questions.size() && holder instanceof CompanyRecommendViewHolder) {
                ((CompanyRecommendViewHolder) holder).bind(questions.get(position),position,displayMode,groupVote.isAnswerable());
            }
        }
        else if(displayMode==5) {
            if (questions != null && position < questions.size() && holder instanceof CompanyRecommendViewHolder) {
                ((CompanyRecommendViewHolder) holder).bind(questions.get(position),position,displayMode);
            }
        }
    }

    /**
     * Every supported mode shows exactly one row per question.
     */
    @Override
    public int getItemCount() {
        if(displayMode==1){
            return questions != null ? questions.size() : 0;
        }
        else if(displayMode==2){
            return questions != null ? questions.size() : 0;
        }
        else if(displayMode==3){
            return questions != null ? questions.size() : 0;
        }
        else if(displayMode==4){
            return questions != null ? questions.size() : 0;
        }
        else if(displayMode==5){
            return questions != null ? questions.size() : 0;
        }
        else{
            return 0;
        }
    }

    /**
     * All rows in a mode share one type, equal to the mode number.
     */
    @Override
    public int getItemViewType(int position) {
        if(displayMode==1){
            return 1;
        }
        else if(displayMode==2){
            return 2;
        }
        else if(displayMode==3){
            return 3;
        }
        else if(displayMode==4){
            return 4;
        }
        else if(displayMode==5){
            return 5;
        }
        else{
            return 0;
        }
    }
}
