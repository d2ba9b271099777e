/*
 * Row showing a message the user typed in the online talk, with the current user's avatar from
 * UserManager next to it.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;

import greendao.robot.User;

import ui.widget.FrescoCircleView;

public class UserTalkViewHolder extends RecyclerView.ViewHolder {

    TextView talkText;
    FrescoCircleView headView;

    public UserTalkViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_talk_user, parent, false));
        talkText = (TextView) itemView.findViewById(R.id.tv_user_talk);
        headView = (FrescoCircleView) itemView.findViewById(R.id.iv_user_head);
    }

    public void bind(String input) {
        talkText.setText(input);
        User user = UserManager.getInstance().getUser();
        // The avatar is loaded only for a non-empty image that is not "default_avatar.png";
        // otherwise the head view keeps the image it already had.
        if (user != null && !TextUtils.isEmpty(user.getImage()) && !"default_avatar.png".equals(user.getImage())) {
            headView.loadImage(user.getImage(), null);
        }
    }

}
