/*
 * A header row for a post's detail view: it shows the author's name, group and photo from
 * getUserInfo and a yyyy-MM-dd creation date.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.forum.FormDetailPageBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import ui.widget.FrescoCircleView;

public class FormDetailHeaderViewHolder extends RecyclerView.ViewHolder{
    TextView authorName;
    TextView authorPosText,timeText;
    FrescoCircleView userPhoto;

    public FormDetailHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_detail_header, parent, false));
        authorName = itemView.findViewById(R.id.tv_form_author);
        authorPosText = itemView.findViewById(R.id.tv_form_author_pos);
        timeText = itemView.findViewById(R.id.tv_form_time);
        userPhoto = itemView.findViewById(R.id.iv_form_user_photo);
    }

    /**
     * Assumes bean and bean.getUserInfo() are non-null. Null or empty name and group strings show
     * as "".
     */
    public void bindHeader(FormDetailPageBean bean)
    {
        authorName.setText(TextUtils.isEmpty(bean.getUserInfo().getName())?"":bean.getUserInfo().getName());
        authorPosText.setText(TextUtils.isEmpty(bean.getUserInfo().getGroupName())?"":bean.getUserInfo().getGroupName());

        // The photo is loaded only when an image URL is present.
        if(!TextUtils.isEmpty(bean.getUserInfo().getImage()))
            userPhoto.loadImage(bean.getUserInfo().getImage(),null);


        // createTime is read as epoch milliseconds and formatted in the device's default time
        // zone. Zero or a negative value hides the date with INVISIBLE, so the header keeps the
        // same layout space.
        if(bean.getCreateTime()>0)
        {
            SimpleDateFormat simple=new SimpleDateFormat("yyyy-MM-dd");
            timeText.setText(simple.format(new Date(bean.getCreateTime())));
            timeText.setVisibility(View.VISIBLE);
        }else {
            timeText.setVisibility(View.INVISIBLE);
        }
    }

}
