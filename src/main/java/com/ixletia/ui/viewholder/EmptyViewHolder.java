/*
 * Inflates item_empty as a placeholder row that binds no data; onClick has an empty body, and the
 * constructor registers no click listener.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public EmptyViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false));
    }


    @Override
    public void onClick(View v) {

    }
}
