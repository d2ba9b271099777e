/*
 * Shows a row that holds a nested three-column grid of recommended items. The constructor builds
 * the grid layout, spacing and adapter once, and passes the KeyValueListener to the inner adapter,
 * which handles the item clicks. setItems swaps the data and hides the row when the list is empty.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.RecommendItem;
import com.ixletia.ui.adapter.RecommendAdapter2;
import com.ixletia.ui.listener.KeyValueListener;

import java.util.ArrayList;

import ui.widget.GridSpacingDecoration;
import ui.widget.WrappableGridLayoutManager;

public class PropagandaColumnViewHolder extends RecyclerView.ViewHolder {
    private WrappableGridLayoutManager layoutManager;
    RecommendAdapter2 adapter;
    private RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_propaganda);

    public PropagandaColumnViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_propaganda_column, parent, false));
        // Three columns here must match the span count given to GridSpacingDecoration below, or
        // the spacing will not line up.
        layoutManager = new WrappableGridLayoutManager(parent.getContext(), 3);
        adapter = new RecommendAdapter2();
        adapter.setListener(listener);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is added only once, in the constructor; adding it in setItems would stack
        // the spacing on every bind.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, parent.getResources().getDimensionPixelOffset(R.dimen.x38)));
        recyclerView.setAdapter(adapter);
    }


    public void setItems(ArrayList<RecommendItem> data) {
        // The adapter gets the new list before the emptiness check, so a null or empty list also
        // clears the inner grid.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        // The row is GONE for null or empty data, so no blank grid takes up space.
        if (data == null || data.size() == 0) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
    }

}
