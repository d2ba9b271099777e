/*
 * Hosts a nested vertical list of recommendation items, shown by a RecommendAdapter3. The
 * constructor wires up the layout manager, the adapter and the KeyValueListener once, so item
 * clicks go straight from the adapter to that listener. bind() only replaces the adapter's items
 * and redraws them all.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.RecommendItem;
import com.ixletia.ui.adapter.RecommendAdapter3;
import com.ixletia.ui.listener.KeyValueListener;

import java.util.ArrayList;

public class RecommendRecyclerViewHolder extends RecyclerView.ViewHolder {
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    RecommendAdapter3 adapter;

    public RecommendRecyclerViewHolder(ViewGroup parent, KeyValueListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rmcbs, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_rmcbs);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter3();
        adapter.setClickListener(selectListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Swaps in the new list and refreshes every nested row; this holder keeps no copy of the
     * items.
     */
    public void bind(ArrayList<RecommendItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
