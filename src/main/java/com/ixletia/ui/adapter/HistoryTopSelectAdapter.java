/*
 * Shows HistoryTopSelectBean rows in a RecyclerView through HistoryTopSelectViewHolder, passing
 * each holder an OnSelectListener at creation. Unlike the other adapters here, setItems refreshes
 * the view itself.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.HistoryTopSelectBean;
import com.ixletia.ui.viewholder.HistoryTopSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryTopSelectAdapter extends RecyclerView.Adapter {

    HistoryTopSelectViewHolder.OnSelectListener listener;

    public void setListener(HistoryTopSelectViewHolder.OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Starts as an empty list so the adapter reports 0 rows before setItems is first called.
     */
    private List<HistoryTopSelectBean> items = new ArrayList<>();

    public void setItems(List<HistoryTopSelectBean> items) {
        this.items = items;
        // Makes the RecyclerView recount and rebind every visible row against the new list.
        HistoryTopSelectAdapter.this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HistoryTopSelectViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public HistoryTopSelectViewHolder createHolder(ViewGroup parent, int viewType) {
        HistoryTopSelectViewHolder holder = new HistoryTopSelectViewHolder(parent, this.listener);
        return holder;
    }

    public void bindHolder(HistoryTopSelectViewHolder holder, int position) {
        // Skips any position beyond the current list size.
        if (position < items.size()) {
            holder.bind(items.get(position));
        }
    }

}
