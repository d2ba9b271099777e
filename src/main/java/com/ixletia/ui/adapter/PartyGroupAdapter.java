/*
 * Lists party groups in PartyGroupViewHolder rows, and each row gets the listener when it is
 * created. setGroups stores the list without notifying, and a null list shows no rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.PartyGroupViewHolder;

import java.util.ArrayList;

public class PartyGroupAdapter extends RecyclerView.Adapter<PartyGroupViewHolder> {

    ArrayList<PartyGroup> groups;
    SelectListener listener;

    public PartyGroupAdapter() {

    }

    public void setGroups(ArrayList<PartyGroup> groups) {
        this.groups = groups;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public PartyGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartyGroupViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(PartyGroupViewHolder holder, int i) {
        // Indexes past the list are skipped, so a list that shrank before a notify leaves those
        // holders unbound.
        if (i < groups.size())
            holder.bind(groups.get(i));
    }

    @Override
    public int getItemCount() {
        if (groups != null)
            return groups.size();
        return 0;
    }
}
