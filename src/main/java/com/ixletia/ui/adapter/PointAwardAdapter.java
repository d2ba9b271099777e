/*
 * Lists point awards in PointAwardViewHolder rows. The listener comes from the constructor and
 * reaches each holder at creation. setAwards stores the list without notifying, and a null list
 * shows no rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.PointAward;
import com.ixletia.ui.listener.PointAwardListener;
import com.ixletia.ui.viewholder.PointAwardViewHolder;

import java.util.ArrayList;

public class PointAwardAdapter extends RecyclerView.Adapter<PointAwardViewHolder> {

    ArrayList<PointAward> awards;
    PointAwardListener listener;

    public PointAwardAdapter(PointAwardListener listener) {
        this.listener = listener;
    }

    public void setAwards(ArrayList<PointAward> awards) {
        this.awards = awards;
    }

    @Override
    public PointAwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PointAwardViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(PointAwardViewHolder holder, int i) {
        // The bound index is checked against the list size, so an index beyond it leaves the
        // holder unchanged.
        if (i < awards.size())
            holder.bind(awards.get(i));
    }

    @Override
    public int getItemCount() {
        if (awards != null)
            return awards.size();
        return 0;
    }
}
