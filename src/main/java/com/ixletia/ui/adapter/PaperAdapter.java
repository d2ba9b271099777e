/*
 * Shows the questions of one PaperObj as AnswerViewHolder rows, one per question, passing the row
 * position into each bind.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.PaperObj;
import com.ixletia.ui.viewholder.AnswerViewHolder;

import greendao.robot.PaperQuestion;

public class PaperAdapter extends RecyclerView.Adapter{
    PaperObj paper;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQuestion((AnswerViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Only stores the paper; notify the adapter separately for the row count to change.
     */
    public void setPaper(PaperObj paper) {
        this.paper = paper;
    }

    public AnswerViewHolder createHolder(ViewGroup parent, int viewType){
        return new AnswerViewHolder(parent);
    }

    public void bindQuestion(AnswerViewHolder holder,int position){

        PaperQuestion question = null;

        // With no paper or an empty question list nothing is bound, and the holder keeps its
        // previous content.
        if(paper!=null &&
                paper.getQuestions() != null &&
                paper.getQuestions().size()!=0) {

            // positions past the end show the last question
            if(position>=paper.getQuestions().size()){
                // With four questions, position 5 reads index 3, the last one.
                question = paper.getQuestions().get(paper.getQuestions().size() - 1);
            }
            else{
                question = paper.getQuestions().get(position);
            }
        }

        if(question!=null)
            holder.bind(question,position);
    }

    @Override
    public int getItemCount() {

        // A null paper or question list gives no rows.
        if(paper==null ||
                paper.getQuestions() == null){
            return 0;
        }
        return paper.getQuestions().size();
    }
}
