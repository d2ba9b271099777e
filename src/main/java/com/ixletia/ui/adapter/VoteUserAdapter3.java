/*
 * Shows VoteUser entries in a RecyclerView, one VoteUserViewHolder3 per row. The SelectListener is
 * passed to each holder only when it is created, so setListener must be called before the first
 * rows are created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.VoteUser;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.VoteUserViewHolder3;

import java.util.ArrayList;

public class VoteUserAdapter3 extends RecyclerView.Adapter {
    ArrayList<VoteUser> users;

    SelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VoteUserViewHolder3)holder, position);
    }

    /**
     * Stores the list without notifying, so the caller refreshes the adapter afterwards.
     */
    public void setUsers(ArrayList<VoteUser> users){
        this.users = users;
    }

    public void setListener(SelectListener listener){
        this.listener = listener;
    }

    public VoteUserViewHolder3 newViewHolder(ViewGroup parent, int viewType) {
        return new VoteUserViewHolder3(parent, listener);
    }

    public void bindViewHolder(VoteUserViewHolder3 holder, int position) {
        // A position past the end of the list leaves the row unbound, and it keeps its previous
        // content.
        if(position < users.size())
            holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setUsers.
        if(users != null)
            return users.size();
        return 0;
    }
}
