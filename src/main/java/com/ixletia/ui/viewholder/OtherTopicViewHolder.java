/*
 * Study centre topic tile: bind draws the topic's cover image and name. A tap on the cover sends
 * the bound topic to the listener.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class OtherTopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    SimpleDraweeView coverView;
    TextView titleView;

    StudyCenterTopic topic;

    SelectListener listener;

    public OtherTopicViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_other_topic, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        this.listener = listener;
        // Only the cover is clickable; the title text has no listener.
        coverView.setOnClickListener(this);
    }

    public void bind(StudyCenterTopic topic) {
        this.topic = topic;
        if (topic != null) {
            // A null topic skips drawing, so the tile keeps the last topic's image and title.
            FrescoImageLoader.loadImage(topic.coverImage, coverView);
            titleView.setText(topic.name);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == coverView) {
            if (listener != null) {
                // The topic stored by the latest bind is sent, and it may be null if bind got
                // null.
                listener.onSelect(topic);
            }
        }
    }
}
