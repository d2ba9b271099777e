/*
 * Fills a sign-in row with a user's avatar, name, group and sign-in time from a UserSigninStatus.
 * Empty fields are written as empty strings so a recycled row does not show the previous user's
 * data. A null status clears every view and hides the divider.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.UserSigninStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import ui.widget.FrescoImageLoader;

public class SigninViewHolder extends BaseViewHolder {
    SimpleDraweeView avatar;
    TextView nameView;
    TextView timeView;
    TextView groupView;
    View divider;

    public SigninViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company_sign, parent, false));
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_head);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        groupView = (TextView) itemView.findViewById(R.id.tv_group_name);
        divider = itemView.findViewById(R.id.line);
    }

    public void bindStatus(UserSigninStatus status, boolean hideDivider) {
        if (status != null) {
            // A non-null status that is not signed in changes nothing, so the row keeps what the
            // previous bind left, divider included.
            if (status.isSignin()) {
                if (hideDivider) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // Both branches call the loader, so the avatar view always gets a new load instead
                // of keeping the last user's picture.
                if (!TextUtils.isEmpty(status.getImage())) {
                    FrescoImageLoader.loadImage(status.getImage(), avatar);
                } else {
                    FrescoImageLoader.loadImage("", avatar);
                }
                if (!TextUtils.isEmpty(status.getName())) {
                    nameView.setText(status.getName());
                } else {
                    nameView.setText("");
                }
                if (!TextUtils.isEmpty(status.getGroupName())) {
                    groupView.setText(status.getGroupName());
                } else {
                    groupView.setText("");
                }
                if (!TextUtils.isEmpty(status.getSigninTime())) {
                    timeView.setText(status.getSigninTime());
                } else {
                    timeView.setText("");
                }
            }
        } else {
            // A null status gets the same clearing as empty fields, plus a hidden divider whatever
            // the flag.
            FrescoImageLoader.loadImage("", avatar);
            nameView.setText("");
            groupView.setText("");
            timeView.setText("");
            divider.setVisibility(View.GONE);
        }
    }
}
