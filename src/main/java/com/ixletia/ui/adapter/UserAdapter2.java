/*
 * Shows User records in a RecyclerView through EditPartyUserViewHolder, handing each holder the
 * SelectListener when it is built and binding one user per row.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.EditPartyUserViewHolder;

import greendao.robot.User;

import java.util.ArrayList;

public class UserAdapter2 extends RecyclerView.Adapter {

    ArrayList<User> users;
    SelectListener listener;

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    /**
     * Takes effect only for holders created after the call, since each holder keeps the listener
     * it was constructed with.
     */
    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EditPartyUserViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return this.users != null ? this.users.size() : 0;
    }

    public EditPartyUserViewHolder createHolder(ViewGroup parent, int viewType) {
        EditPartyUserViewHolder holder = new EditPartyUserViewHolder(parent, this.listener);
        return holder;
    }

    public void bindHolder(EditPartyUserViewHolder holder, int position) {
        // Rows past the end of the current list are left unbound.
        if (position < users.size()) {
            holder.bind(users.get(position));
        }
    }
}
