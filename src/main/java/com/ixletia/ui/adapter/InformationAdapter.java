/*
 * Shows Information entries in a RecyclerView, one InformationViewHolder per row, with count and
 * binding both read from the list set by setInformations.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.Information;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.InformationViewHolder;

import java.util.ArrayList;

public class InformationAdapter extends RecyclerView.Adapter {

    ArrayList<Information> informations;
    SelectListener listener;

    public void setInformations(ArrayList<Information> informations) {
        // Replacing the list does not refresh the view; callers call notifyDataSetChanged
        // afterwards.
        this.informations = informations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((InformationViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is created or bound before setInformations is
        // called.
        return informations == null ? 0 : informations.size();
    }

    public InformationViewHolder createHolder(ViewGroup parent, int viewType) {
        InformationViewHolder holder = new InformationViewHolder(parent, listener);
        return holder;
    }

    public void bindHolder(InformationViewHolder holder, int position) {
        // Guards against positions past the end of the list.
        if (position < informations.size()) {
            holder.bind(informations.get(position));
        }
    }
}
