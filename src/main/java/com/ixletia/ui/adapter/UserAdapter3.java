/*
 * Lists users in ChoicePowerViewHolder rows with a choice icon, in a mode given by setData and
 * passed to each holder at creation. A bind without payloads runs the holder's full bind. A bind
 * with any payload only redraws the choice icon from the user's party group fields, so callers can
 * toggle selection cheaply by notifying with a payload.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ChoicePowerViewHolder;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter3 extends RecyclerView.Adapter<ChoicePowerViewHolder> {

    ArrayList<User> users;
    SelectListener listener;
    int mode;

    public UserAdapter3() {

    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<User> users, int mode) {
        this.users = users;
        this.mode = mode;
    }

    @Override
    public ChoicePowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoicePowerViewHolder(parent, listener, mode);
    }

    @Override
    public void onBindViewHolder(ChoicePowerViewHolder holder, int i) {
        if (i < users.size())
            holder.bind(users.get(i));
    }

    /**
     * RecyclerView calls this overload for every bind, so all binding goes through
     * bindPartialViewHolder.
     */
    @Override
    public void onBindViewHolder(ChoicePowerViewHolder holder, int position, List payloads) {
        bindPartialViewHolder(holder, position, payloads);
    }

    public void bindPartialViewHolder(ChoicePowerViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // In mode 2, a user already in a party group gets the grey icon and cannot be clicked.
            // Everyone else gets the choice icon, enabled, with its selected state copied from
            // isPartyGroupSelected.
            if (mode == 2) {
                if (!TextUtils.isEmpty(users.get(position).getPartyGroup())) { //当人员属于分党部的情况需要修改UI
                    holder.choiceView.setImageResource(R.drawable.ic_gray_no_click);
                    holder.choiceView.setEnabled(false);
                } else {
                    holder.choiceView.setImageResource(R.drawable.ic_member_choice);
                    holder.choiceView.setEnabled(true);
                    if (users.get(position).isPartyGroupSelected()) {
                        holder.choiceView.setSelected(true);
                    } else {
                        holder.choiceView.setSelected(false);
                    }
                }
            } else if (mode == 1) {
                // Mode 1 only mirrors isPartyGroupSelected; in any other mode a payload bind
                // changes nothing.
                if (users.get(position).isPartyGroupSelected()) {
                    holder.choiceView.setSelected(true);
                } else {
                    holder.choiceView.setSelected(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (users != null)
            return users.size();
        return 0;
    }
}
