/*
 * Shows each string in an EventImageViewHolder, which receives its position together with the
 * whole list. The GroupEventListener set beforehand is passed to every holder at creation, and a
 * null list gives zero rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.viewholder.EventImageViewHolder;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter {
    ArrayList<String> strings;
    GroupEventAdapter.GroupEventListener listener;

    public void setStrings(ArrayList<String> strings){
        this.strings=strings;
    }
    public void setListener(GroupEventAdapter.GroupEventListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EventImageViewHolder) holder, position);
    }

    public EventImageViewHolder createHolder(ViewGroup parent, int viewType) {
        return new EventImageViewHolder(parent,listener);
    }

    /**
     * Passes the index and the full list rather than the single element. Positions past the list
     * bind nothing.
     */
    public void bindHolder(EventImageViewHolder viewHolder, int position) {
        if (position < strings.size()) {
            viewHolder.bind(position,strings);
        }
    }

    @Override
    public int getItemCount() {
        return strings==null?0:strings.size();
    }
}
