/*
 * Shows one group member with avatar, name and a selection toggle. Tapping the toggle flips the
 * member's auth flag in place and reports the changed member to a SelectListener. The toggle's
 * selected state is only redrawn in bind, so the row must be bound again to show the new state.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupMemberAuth;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

/**
 *
 *      class 用户列表
 */
public class GroupMemberAuthViewHolder extends BaseViewHolder implements View.OnClickListener {
    GroupMemberAuth member;
    ImageView selectView;
    SimpleDraweeView headView;
    TextView nameView;
    SelectListener listener;

    public GroupMemberAuthViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auth_user, parent, false));
        selectView = itemView.findViewById(R.id.iv_choice);
        headView = itemView.findViewById(R.id.iv_head);
        nameView = itemView.findViewById(R.id.tv_name);

        selectView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps elsewhere in the row are ignored, since only the toggle gets this listener.
        if (v == selectView) {
            // With no listener the flag stays unchanged. A null member cannot reach this point,
            // because bind hides the toggle for it.
            if (listener != null) {
                member.setMemberAuth(!member.isMemberAuth());
                listener.onSelect(member);
            }
        }
    }

    public void bind(GroupMemberAuth member) {
        this.member = member;
        if (member != null) {
            selectView.setVisibility(View.VISIBLE);
            headView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(member.getImage())) {
                FrescoImageLoader.loadImage(member.getImage(), headView);
            } else {
                FrescoImageLoader.loadImage("", headView);
            }
            if (!TextUtils.isEmpty(member.getName())) {

                nameView.setText(member.getName());
            } else {
                nameView.setText("");
            }
            if (member.isMemberAuth()) {
                selectView.setSelected(true);
            } else {
                selectView.setSelected(false);
            }
        } else {
            FrescoImageLoader.loadImage("", headView);
            nameView.setText("");
            selectView.setVisibility(View.GONE);
            headView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
        }
    }
}
