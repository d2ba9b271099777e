/*
 * Shows one member of a vote group, with an avatar and a user name. The leader tag and delete icon
 * from the shared layout are hidden at construction, and bind() never shows them. bind() falls
 * back to an empty avatar address and an empty name when the user or either field is missing, so a
 * recycled row is reset.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.VoteUser;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class VoteUserViewHolder3 extends BaseViewHolder implements View.OnClickListener {
    SimpleDraweeView avatarView;
    TextView nameView;
    TextView leaderView;
    ImageView deleteIcon;
    SelectListener listener;
    VoteUser user;

    public VoteUserViewHolder3(ViewGroup parent, SelectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_party_group, parent, false));
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        leaderView = (TextView) itemView.findViewById(R.id.tv_leader);
        deleteIcon = (ImageView) itemView.findViewById(R.id.iv_del_tab);
        // Hidden once here; no code in this class changes them again.
        leaderView.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.GONE);
        listener = selectListener;
        avatarView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The avatar is registered for clicks, but this branch does nothing, and the stored
        // listener is not called.
        if (view == avatarView) {

        }
    }


    /**
     * A null user and a user with empty fields get the same reset: an empty address to the image
     * loader and an empty name.
     */
    public void bind(VoteUser item) {
        this.user = item;
        if (this.user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                FrescoImageLoader.loadImage(user.getAvatar(), avatarView);
            } else {
                FrescoImageLoader.loadImage("", avatarView);
            }
            if (!TextUtils.isEmpty(user.getUserName())) {
                nameView.setText(user.getUserName());
            } else {
                nameView.setText("");
            }
        } else {
            FrescoImageLoader.loadImage("", avatarView);
            nameView.setText("");
        }
    }

}
