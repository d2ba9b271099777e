/*
 * Shows GroupMemberAuth entries in a RecyclerView, one GroupMemberAuthViewHolder per row. The
 * SelectListener is passed into each holder as it is constructed, so setListener has to come
 * before the first layout; holders created earlier keep whatever listener was set then, possibly
 * null.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupMemberAuth;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.GroupMemberAuthViewHolder;

import java.util.ArrayList;

public class GroupMemberAuthAdapter extends RecyclerView.Adapter {

    ArrayList<GroupMemberAuth> auths;
    SelectListener listener;

    public void setAuths(ArrayList<GroupMemberAuth> auths) {
        this.auths = auths;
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
        bindHolder((GroupMemberAuthViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return auths != null ? auths.size() : 0;
    }

    public GroupMemberAuthViewHolder createHolder(ViewGroup parent, int viewType) {
        GroupMemberAuthViewHolder holder = new GroupMemberAuthViewHolder(parent, this.listener);
        return holder;
    }

    public void bindHolder(GroupMemberAuthViewHolder holder, int position) {
        // Binds only when the index is inside the current list, so a position past the end of a
        // replaced, shorter list is skipped rather than read.
        if (position < auths.size()) {
            holder.bind(auths.get(position));
        }
    }
}
