/*
 * Lists exam contests in a RecyclerView with a single row type, ContestViewHolder2, reading them
 * from the value field inherited from ValueAdapter, which is cast to an ArrayList of ExamContest.
 * The RecyclerView callbacks delegate to the typed createItemViewHolder and bindViewHolder
 * methods. hasUnread scans the same list for contests that are marked but not yet read.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.ExamContest;
import com.ixletia.ui.listener.ExamContestListener;
import com.ixletia.ui.viewholder.ContestViewHolder2;

import java.util.ArrayList;
import java.util.List;

public class ContestAdapter extends ValueAdapter{

    ExamContestListener contestListener;

    public ContestAdapter(){
    }

    public void setContestListener(ExamContestListener contestListener){
        this.contestListener = contestListener;
    }

    public ContestViewHolder2 createItemViewHolder(ViewGroup parent, int viewType) {
        // The contest listener is read when the holder is built, so setContestListener has to run
        // before rows are created for them to receive it.
        return new ContestViewHolder2(parent,contestListener);
    }

    public void bindViewHolder(ContestViewHolder2 holder, int position){
        // getItemCount is 0 when value is null, so this guard already keeps that case out; the
        // null check below still avoids dereferencing value.
        if(position < getItemCount()) {
            ExamContest contest = value == null ? null: ((ArrayList<ExamContest>)(value)).get(position);
            holder.bindContest(contest);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContestViewHolder2) holder,position);
    }

    @Override
    public int getItemCount() {
        return value == null ? 0 : ((ArrayList)value).size();
    }

    /**
     * Returns true at the first contest whose dot flag is set and which is not read; null entries
     * are skipped, and a null or empty list gives false.
     */
    public boolean hasUnread() {
        if (value != null && !((ArrayList)value).isEmpty()) {
            List<ExamContest> examContestList = (List<ExamContest>) value;
            for (ExamContest contest : examContestList) {
                if (contest != null && contest.isDot() && !contest.isRead()) {
                    return true;
                }
            }
        }

        return false;
    }
}
