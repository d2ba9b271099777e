/*
 * Binds one RecommendTopic to the item_column_two layout, showing its cover image. A tap on the
 * row reports the topic stored by the latest bindTopic call. A null topic hides the row and calls
 * the loader with an empty string. This keeps the recycled view from being left with only the
 * previous topic's load.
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

public class CategorySecondViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView coverView;
    RecommendTopic topic;
    KeyValueListener listener;

    public CategorySecondViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_two, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_column_second);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bindTopic(RecommendTopic t) {
        topic = t;
        // A non-null topic always sets VISIBLE again, which undoes a GONE left by an earlier null
        // bind of the same recycled holder.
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
        // Uses the same keys as the other category holders, so only the layout differs for the
        // receiver.
        if (v == itemView && listener != null) {
            listener.onValueSet("company_category_valueadded", "valueaddedCategory", topic);
        }
    }
}
