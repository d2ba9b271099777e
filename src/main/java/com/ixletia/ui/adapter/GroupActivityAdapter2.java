/*
 * Shows group activities as LearningExperienceViewHolder rows that share one displayMode and one
 * SelectListener. setData stores the list and mode without notifying the RecyclerView, so callers
 * must trigger the refresh themselves. getGroupActivities hands back the same list object, so
 * callers can read or change the adapter's data through it.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupActivity;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.LearningExperienceViewHolder;

import java.util.ArrayList;

public class GroupActivityAdapter2 extends RecyclerView.Adapter {

    /**
     * Null until setData runs; getItemCount then reports zero rows.
     */
    ArrayList<GroupActivity> groupActivities;
    int displayMode;
    SelectListener listener;

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<GroupActivity> groupActivities, int displayMode) {
        this.groupActivities = groupActivities;
        // There is no notify call here, so the caller must follow this with notifyDataSetChanged
        // or a narrower notify.
        this.displayMode = displayMode;
    }

    public ArrayList<GroupActivity> getGroupActivities() {
        return groupActivities;
    }

    public LearningExperienceViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when the holder is built, so setListener needs to come before
        // the first layout.
        return new LearningExperienceViewHolder(parent, listener);
    }

    public void bindGroupViewHolder(LearningExperienceViewHolder holder, int position) {
        // Positions past the end of the list are skipped, leaving the holder unbound.
        if (position < groupActivities.size() ) {
            holder.bind(groupActivities.get(position), displayMode);
        }
    }

    @Override
    public int getItemCount() {
        if (groupActivities != null) {
            return groupActivities.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupViewHolder((LearningExperienceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }
}
