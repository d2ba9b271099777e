/*
 * Shows User records, one UserViewHolder each, built with the SelectListener current at creation
 * time. setUsers swaps the list without notifying the view, and a null list gives zero rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.UserViewHolder;

import greendao.robot.User;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter {
    ArrayList<User> users;
    SelectListener listener;

    public void setUsers(ArrayList<User> users){
        this.users=users;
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
        bindHolder((UserViewHolder) holder, position);
    }

    /**
     * The int argument carries the view type from onCreateViewHolder. Every row uses the same
     * holder class.
     */
    public UserViewHolder createHolder(ViewGroup parent, int width){
        return new UserViewHolder(parent,listener);
    }

    public void bindHolder(UserViewHolder viewHolder, int position) {
        if (position < users.size()) {
            viewHolder.bind(users.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return users!=null?users.size():0;
    }

}
