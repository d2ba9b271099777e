/*
 * Shows LatelyRead entries in a RecyclerView via LatelyReadViewHolder, passing each holder a flag
 * that is true only for the final entry.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.LatelyRead;
import com.ixletia.ui.viewholder.LatelyReadViewHolder;

import java.util.ArrayList;

public class LatelyReadAdapter extends RecyclerView.Adapter {

    private ArrayList<LatelyRead> latelyReads;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LatelyReadViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return latelyReads != null ? latelyReads.size() : 0;
    }

    public void setLatelyReads(ArrayList<LatelyRead> latelyReads) {
        // Does not notify the view; call notifyDataSetChanged after replacing the list.
        this.latelyReads = latelyReads;
    }

    public LatelyReadViewHolder createHolder(ViewGroup parent, int viewType) {
        LatelyReadViewHolder holder = new LatelyReadViewHolder(parent);
        return holder;
    }

    public void bindHolder(LatelyReadViewHolder holder, int position) {
        // Positions outside the list are skipped.
        if (position < latelyReads.size()) {
            // With four entries, positions 0 to 2 bind with false and position 3 with true; a
            // one-entry list binds its only row with true.
            if (position == latelyReads.size() - 1) {
                holder.bind(latelyReads.get(position), true);
            } else {
                holder.bind(latelyReads.get(position), false);
            }
        }
    }
}
