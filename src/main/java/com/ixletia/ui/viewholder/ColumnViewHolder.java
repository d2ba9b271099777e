/*
 * Shows the cover image of one recommended topic in a list row and hides the whole row when the
 * topic is null. A tap sends the last bound topic to the KeyValueListener under the "rmcbs" key
 * with the "uniqueCategory" value. The divider is hidden for the last row.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.listener.KeyValueListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class ColumnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public SimpleDraweeView coverView;
    KeyValueListener listener;
    /**
     * This initializer runs after super() has set itemView, so it finds the divider in row_column.
     */
    View lineView = itemView.findViewById(R.id.line_item);
    RecommendTopic topic;

    public ColumnViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_column, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_column);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bind(RecommendTopic topic, boolean isLast) {
        if (topic == null) {
            coverView.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
        } else {
            // The cover is loaded straight from the topic's coverImage field with no empty check.
            FrescoImageLoader.loadImage(topic.coverImage, coverView);
            coverView.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
        }
        if (isLast) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        // The topic is stored after the views are set; a null topic is stored as well, so a later
        // tap sends null.
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onValueSet("rmcbs", "uniqueCategory", topic);
        }
    }
}
