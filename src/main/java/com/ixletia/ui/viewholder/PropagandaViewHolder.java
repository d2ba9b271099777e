/*
 * Shows one publicity topic as a cover image with its name, and hides the row when the topic is
 * null. A tap sends the last bound topic to the KeyValueListener under the
 * "company_category_publicity" key with the "publicityCategory" value.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.listener.KeyValueListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class PropagandaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    KeyValueListener listener;
    RecommendTopic topic;
    /**
     * These initializers run after super() has set itemView, so they find views in
     * item_propaganda.
     */
    private SimpleDraweeView coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_propaganda);
    TextView nameView = (TextView) itemView.findViewById(R.id.tv_propaganda);

    public PropagandaViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_propaganda, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bind(RecommendTopic topic) {
        // The topic is stored before the null check, so a tap after a null bind sends null.
        this.topic = topic;
        if (topic != null) {
            itemView.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(topic.coverImage, coverView);
            coverView.setVisibility(View.VISIBLE);
            // A null name is shown as an empty string.
            nameView.setText(topic.name == null ? "" : topic.name);
            nameView.setVisibility(View.VISIBLE);
        } else {
            // Collapsing itemView hides the whole row; the child views are cleared as well, so
            // nothing stale shows if the row is shown again.
            itemView.setVisibility(View.GONE);
            nameView.setText("");
            nameView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onValueSet("company_category_publicity", "publicityCategory", topic);
        }
    }
}
