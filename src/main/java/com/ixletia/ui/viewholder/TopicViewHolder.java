/*
 * Shows a topic card with a title and a cover, and sends the bound Topic to a SelectListener when
 * the whole card is tapped. The tap uses the topic from the latest bind().
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.Topic;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SimpleDraweeView coverView;
    private TextView titleView;
    SelectListener listener;
    private Topic topic;

    public TopicViewHolder(ViewGroup parent, SelectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false));
        this.listener = selectListener;
        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
    }

    @Override
    public void onClick(View view) {
        // Before the first bind() the topic is null, and the listener receives that null.
        if (view == itemView) {
            if (listener != null) {
                listener.onSelect(topic);
            }
        }
    }

    /**
     * topic must not be null, since its fields are read directly.
     */
    public void bind(Topic topic) {
        this.topic = topic;
        titleView.setText(topic.name);
        FrescoImageLoader.loadImage(topic.coverImage, coverView);
    }
}
