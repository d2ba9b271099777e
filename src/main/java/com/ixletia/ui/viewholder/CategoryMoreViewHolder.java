/*
 * Shows one RecommendTopic's cover in the item_recommend_column layout and forwards taps on the
 * row to the listener with the bound topic. Each bindTopic call replaces the stored topic. A tap
 * then reports that topic. A null topic hides the row and also reloads the cover view with an
 * empty string.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.listener.KeyValueListener;
import com.facebook.drawee.view.SimpleDraweeView;
import ui.widget.FrescoImageLoader;

import android.support.v7.widget.RecyclerView;

public class CategoryMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView coverView;
    RecommendTopic topic;
    KeyValueListener listener;

    public CategoryMoreViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_column, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_column_more);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bindTopic(RecommendTopic t) {
        topic = t;
        // The cover is loaded on both branches, so a recycled holder always issues a new load for
        // its cover view.
        if (topic != null) {
            itemView.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(topic.coverImage, coverView);
        } else {
            itemView.setVisibility(View.GONE);
            FrescoImageLoader.loadImage("", coverView);
        }
    }

    @Override
    public void onClick(View v) {
        // The keys match CategoryColumnViewHolder, so the receiver handles taps from both holders
        // the same way.
        if (v == itemView && listener != null) {
            listener.onValueSet("company_category_valueadded", "valueaddedCategory", topic);
        }
    }
}
