/*
 * Shows one recent-reader row with avatar, user name, group, company and update time. bind()
 * writes every view on each call. It uses empty text and an empty image URL for missing fields or
 * a null record, so a recycled row does not keep the previous reader's data.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.LatelyRead;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;
import utils.TimeUtil;

import java.util.Date;

public class LatelyReadViewHolder extends BaseViewHolder {

    TextView nameView;
    TextView groupNameView;
    TextView companyView;
    TextView timeView;
    View lineView;
    SimpleDraweeView headView;

    public LatelyReadViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lately_read, parent, false));

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        groupNameView = (TextView) itemView.findViewById(R.id.tv_group_name);
        companyView = (TextView) itemView.findViewById(R.id.tv_company);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        lineView = itemView.findViewById(R.id.line);
        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_head);

    }

    public void bind(LatelyRead read, boolean visibility) {
        if (read != null) {
            // The flag works in reverse of its name: true hides the divider and false shows it.
            if (visibility) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(read.getUser())) {
                nameView.setText(read.getUser());
            } else {
                nameView.setText("");
            }
            if (!TextUtils.isEmpty(read.getGroup())) {
                groupNameView.setText(read.getGroup());
            } else {
                groupNameView.setText("");
            }
            if (!TextUtils.isEmpty(read.getCompany())) {
                companyView.setText(read.getCompany());
            } else {
                companyView.setText("");
            }
            // updateTime is in seconds, and multiplying by 1000L gives the milliseconds Date
            // expects, e.g. 1600000000 becomes 1600000000000. A zero or negative value clears the
            // time.
            if (read.getUpdateTime() > 0) {
                timeView.setText(TimeUtil.formatChatTime(new Date(read.getUpdateTime() * 1000L)));
            } else {
                timeView.setText("");
            }

            if (!TextUtils.isEmpty(read.getImage())) {
                FrescoImageLoader.loadImage(read.getImage(), headView);
            } else {
                FrescoImageLoader.loadImage("", headView);
            }
        } else {
            // A null record also hides the divider, as if the flag were true.
            lineView.setVisibility(View.GONE);
            nameView.setText("");
            timeView.setText("");
            companyView.setText("");
            groupNameView.setText("");
            FrescoImageLoader.loadImage("", headView);
        }

    }
}
