/*
 * Renders a list of arbitrary objects in a RecyclerView with one row type, handing each item
 * unchanged to a SpecialTopicViewHolder that shares a single SelectListener.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.SpecialTopicViewHolder;

import java.util.ArrayList;

/**
 * 专题列表Adapter
 *
 */
public class ObjectAdapter extends RecyclerView.Adapter{

    ArrayList<Object> items;
    SelectListener clickListener;

    public void setClickListener(SelectListener clickListener){
        this.clickListener = clickListener;
    }

    public void setItems(ArrayList<Object> value){
        this.items = value;
    }

    /**
     * The listener is captured when the holder is built, so setClickListener must be called before
     * rows are created for them to receive it.
     */
    public SpecialTopicViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        return new SpecialTopicViewHolder(parent,clickListener);
    }

    public void bindViewHolder(SpecialTopicViewHolder holder, int position){
        // Binding only happens when getItemCount returned more than zero, which means items is
        // non-null here; the size check skips positions past the end of the list.
        if(position < items.size()) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SpecialTopicViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
