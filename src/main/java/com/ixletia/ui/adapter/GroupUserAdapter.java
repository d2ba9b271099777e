/*
 * Shows group members as ChoiceViewHolder rows for picking users. The selectionMode and
 * selectionLimit from setData are fixed into each holder when it is created, so setData should run
 * before the list lays out. Partial refreshes go through the payload bind. A notify with any
 * payload only updates the choice icon's selected state from the user flag that matches the mode,
 * while an empty payload list does a full bind.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupUser;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ChoiceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GroupUserAdapter extends RecyclerView.Adapter {

    ArrayList<GroupUser> users;
    /**
     * Chooses which user flag the icon shows on payload binds: 1 reads isHost, 2 isJoin and 3
     * isJoinNo; any other value leaves the icon unchanged.
     */
    int selectionMode;
    int selectionLimit;
    SelectListener listener;

    public void setListener(SelectListener listener) {
        this.listener = listener;

    }

    public void setData(ArrayList<GroupUser> users, int selectionMode, int selectionLimit) {
        this.users = users;
        this.selectionMode = selectionMode;
        this.selectionLimit = selectionLimit;
    }

    public ChoiceViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        // Mode and limit are passed by value here, so changing them with setData later does not
        // reach holders already built.
        return new ChoiceViewHolder(parent, listener, selectionMode, selectionLimit);
    }

    public void bindUserViewHolder(ChoiceViewHolder holder, int position) {
        if (position < users.size()) {
            holder.bind(users.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (users != null) {
            return users.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((ChoiceViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindUserViewHolderWithPayload((ChoiceViewHolder) holder, position, payloads);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    public void bindUserViewHolderWithPayload(ChoiceViewHolder holder, int position, List<Object> payload) {
        // Empty payloads mean a full rebind, as for notifyItemChanged with no payload.
        if (payload.isEmpty()) {
            bindUserViewHolder(holder, position);
        } else {
            // Unlike the full bind there is no size check here, so the position must lie inside
            // users.
            if (selectionMode == 1) {
                holder.choiceIcon.setSelected(users.get(position).isHost());
            } else if (selectionMode == 2) {
                holder.choiceIcon.setSelected(users.get(position).isJoin());
            } else  if (selectionMode == 3) {
                holder.choiceIcon.setSelected(users.get(position).isJoinNo());
            }
        }
    }
}
