/*
 * Binds a list of strings into ImageViewHolder cells, handing each cell its index and the full
 * list. Every holder gets the BatchListener at creation. setItems only stores the list, so the
 * caller must request the refresh.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.BatchListener;
import com.ixletia.ui.viewholder.ImageViewHolder;

import java.util.ArrayList;

public class TextListAdapter extends RecyclerView.Adapter {

    /**
     * Null before setItems, which gives zero rows.
     */
    ArrayList<String> items;
    BatchListener listener;

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    public ImageViewHolder createTextViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured at creation; set it before the list is first laid out.
        return new ImageViewHolder(parent, listener);
    }

    public void bindTextViewHolder(ImageViewHolder holder, int position) {
        // Positions past the list end leave the holder unbound.
        if (position < items.size()) {
            holder.bind(position, items);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTextViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextViewHolder(parent, viewType);
    }

}
