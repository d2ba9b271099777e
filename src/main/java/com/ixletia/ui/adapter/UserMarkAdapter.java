/*
 * Shows User records through EditPartyGroupMemberViewHolder, optionally marking the first row.
 * setData stores the list, a mode passed to each holder at construction, and the highlightFirst
 * flag read at every bind.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.EditPartyGroupMemberViewHolder;

import greendao.robot.User;

import java.util.ArrayList;

public class UserMarkAdapter extends RecyclerView.Adapter {

    ArrayList<User> users;
    SelectListener listener;
    int mode;
    boolean highlightFirst;

    /**
     * The mode reaches only holders created afterwards, so changing it once rows exist leaves
     * recycled holders on the old mode.
     */
    public void setData(ArrayList<User> users, int mode, boolean highlightFirst) {
        this.users = users;
        this.mode = mode;
        this.highlightFirst = highlightFirst;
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
        bindHolder((EditPartyGroupMemberViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    public EditPartyGroupMemberViewHolder createHolder(ViewGroup parent, int viewType) {
        EditPartyGroupMemberViewHolder holder = new EditPartyGroupMemberViewHolder(parent, mode, listener);
        return holder;
    }

    public void bindHolder(EditPartyGroupMemberViewHolder holder, int position) {
        if (position < users.size()) {
            // With highlightFirst true and three users, position 0 binds with true and positions 1
            // and 2 with false; with it false every row binds with false.
            if (highlightFirst) {
                if (position == 0) {
                    holder.bind(users.get(position), true);
                } else {
                    holder.bind(users.get(position), false);
                }
            } else {
                holder.bind(users.get(position), false);
            }
        }
    }
}
