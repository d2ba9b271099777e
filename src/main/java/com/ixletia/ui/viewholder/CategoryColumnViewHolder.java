/*
 * Shows one RecommendTopic as a cover image and reports taps on the whole row to the listener.
 * bindTopic must be called before a tap so that the topic field holds the current row's data. A
 * null topic collapses the row instead of drawing an empty cell.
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

public class CategoryColumnViewHolder extends BaseViewHolder implements View.OnClickListener {
    public SimpleDraweeView coverView;
    RecommendTopic topic;
    KeyValueListener listener;

    public CategoryColumnViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_column_one, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_column);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bindTopic(RecommendTopic t) {
        topic = t;
        // GONE rather than INVISIBLE, so a missing topic takes no space in the list; the cover is
        // not reloaded on this path.
        if (topic == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(topic.coverImage, coverView);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends whatever topic the last bindTopic stored, which is null if the last bind had no
        // topic.
        if (v == itemView && listener != null) {
            listener.onValueSet("company_category_valueadded", "valueaddedCategory", topic);
        }
    }
}
