/*
 * Shows a fixed forum entry row that opens GroupFormAct when tapped, but only after bindClick has
 * installed the click handler. A tap does nothing while UserManager returns no current user.
 */
package com.ixletia.ui.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.ui.view.main.GroupFormAct;

import greendao.robot.User;

public class GroupForumViewHolder extends RecyclerView.ViewHolder {
    public GroupForumViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_forum, parent, false));
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling bindClick on each bind does not
     * stack handlers.
     */
    public void bindClick() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserManager.getInstance().getUser();
                if (user != null) {
                    openGroupForm(user.getUid(), v);
                }
            }
        });
    }

    private void openGroupForm(String group, View v) {
        Intent intent = new Intent();
        intent.setClass(v.getContext(), GroupFormAct.class);
        // The activity is started from the clicked view's context with an intent that carries no
        // extras.
        v.getContext().startActivity(intent);
    }
}
