/*
 * Shows VoteUser entries through VoteUserViewHolder, one per row. setData stores both the list and
 * a mode; the mode and listener are passed into each holder when it is created, while the list is
 * read at bind time.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.VoteUser;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.VoteUserViewHolder;

import java.util.ArrayList;

public class VoteUserAdapter extends RecyclerView.Adapter {

    ArrayList<VoteUser> voteUsers;
    SelectListener listener;
    int mode;

    /**
     * Call before the first layout: holders already built keep the mode they were constructed
     * with.
     */
    public void setData(ArrayList<VoteUser> voteUsers, int mode) {
        this.voteUsers = voteUsers;
        this.mode = mode;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VoteUserViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return voteUsers != null ? voteUsers.size() : 0;
    }

    public VoteUserViewHolder createHolder(ViewGroup parent, int viewType) {
        VoteUserViewHolder holder = new VoteUserViewHolder(parent, this.listener, this.mode);
        return holder;
    }

    public void bindHolder(VoteUserViewHolder holder, int position) {
        // Positions past the end of the list are skipped.
        if (position < voteUsers.size()) {
            holder.bind(voteUsers.get(position));
        }
    }
}
