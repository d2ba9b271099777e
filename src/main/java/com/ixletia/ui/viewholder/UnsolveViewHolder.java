/*
 * Row in the online talk list for an unsolved state: only the layout is inflated, and bind changes
 * nothing.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;

public class UnsolveViewHolder extends RecyclerView.ViewHolder {
    public UnsolveViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_talk_unsolve, parent, false));
    }

    public void bind() {

    }

}
