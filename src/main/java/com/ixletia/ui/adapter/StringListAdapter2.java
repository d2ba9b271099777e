/*
 * Shows a list of strings in EventImageViewHolder cells, passing each cell its position together
 * with the whole list. setItems stores the list without notifying the RecyclerView. The
 * GroupActivityActionListener is given to each holder when it is created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.GroupActivityActionListener;
import com.ixletia.ui.viewholder.EventImageViewHolder;

import java.util.ArrayList;

public class StringListAdapter2 extends RecyclerView.Adapter {

    /**
     * Null until setItems runs; the list then shows zero rows.
     */
    ArrayList<String> items;
    GroupActivityActionListener listener;

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setListener(GroupActivityActionListener listener) {
        this.listener = listener;
    }

    public EventImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured at creation, so set it before the first layout.
        return new EventImageViewHolder(parent, listener);
    }

    public void bindItemViewHolder(EventImageViewHolder holder, int position) {
        // Positions past the end are skipped, leaving the holder unbound.
        if (position < items.size()) {
            // The holder receives the full list along with its index rather than only the string
            // at that index.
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
        bindItemViewHolder((EventImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
