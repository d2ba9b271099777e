/*
 * Lists group locations as GroupDelViewHolder rows, each given the TwoActionListener when it is
 * created. setLocations stores the list without notifying the RecyclerView. getLocations returns
 * that same list, so changes made through it show only after the caller notifies the adapter.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupLocation;
import com.ixletia.ui.listener.TwoActionListener;
import com.ixletia.ui.viewholder.GroupDelViewHolder;

import java.util.ArrayList;

public class GroupLocationAdapter extends RecyclerView.Adapter {

    /**
     * Null until setLocations runs; getItemCount returns zero in that case.
     */
    ArrayList<GroupLocation> locations;
    TwoActionListener listener;

    public void setLocations(ArrayList<GroupLocation> locations) {
        this.locations = locations;
    }

    public ArrayList<GroupLocation> getLocations() {
        return locations;
    }

    public void setListener(TwoActionListener listener) {
        this.listener = listener;
    }

    public GroupDelViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured at creation, so setting it later affects only holders built
        // afterwards.
        return new GroupDelViewHolder(parent, listener);
    }

    public void bindLocationViewHolder(GroupDelViewHolder holder, int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position < locations.size()) {
            holder.bindLocation(locations.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (locations != null) {
            return locations.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocationViewHolder((GroupDelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }


}
