/*
 * Pages group activities into GroupVoteViewHolder rows: setData replaces the list and appendData
 * adds another batch to its end. Neither method notifies the RecyclerView, so callers follow them
 * with a notify call. One displayMode is shared by all rows and passed into each bind with the
 * activity. The FourActionListener is handed to each holder when it is built.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupActivity;
import com.ixletia.ui.listener.FourActionListener;
import com.ixletia.ui.viewholder.GroupVoteViewHolder;

import java.util.ArrayList;

public class GroupActivityListAdapter extends RecyclerView.Adapter {

    ArrayList<GroupActivity> groupActivities;
    int displayMode;
    FourActionListener listener;

    public void setListener(FourActionListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<GroupActivity> groupActivities, int displayMode) {
        this.groupActivities = groupActivities;
        this.displayMode = displayMode;
    }

    public ArrayList<GroupActivity> getGroupActivities() {
        return groupActivities;
    }

    /**
     * Creates the backing list on first use, so appending works even if setData was never called.
     * A null or empty batch changes nothing, not even displayMode. For example, appending 10 items
     * to 20 gives 30 rows, and all 30 use the new mode once rebound.
     */
    public void appendData(ArrayList<GroupActivity> groupActivities, int displayMode) {
        if (this.groupActivities == null) {
            this.groupActivities = new ArrayList<>();
        }
        if (groupActivities != null && !groupActivities.isEmpty()) {
            // Adds into the held list, which may be the same list a caller passed to setData, so
            // that caller sees the appended items too.
            this.groupActivities.addAll(groupActivities);
            this.displayMode = displayMode;
        }
    }

    public GroupVoteViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupVoteViewHolder(parent, listener);
    }

    public void bindGroupViewHolder(GroupVoteViewHolder holder, int position) {
        // An index at or past the list size leaves the holder untouched instead of throwing.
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
        bindGroupViewHolder((GroupVoteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }
}
