/*
 * Shows the item_paper_add row and makes the whole row clickable; a tap calls the listener's
 * onReset.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.ui.listener.PaperListener;

public class PaperAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    PaperListener listener;


    public PaperAddViewHolder(ViewGroup parent, PaperListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper_add, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The holder registers itself only on itemView, so this check passes for taps on the row;
        // with a null listener, a tap does nothing.
        if (v == itemView) {
            if (listener != null) {
                listener.onReset();
            }
        }
    }
}
