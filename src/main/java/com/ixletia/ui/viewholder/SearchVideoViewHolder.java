/*
 * Fills the home video row layout from one whole-search hit. The constructor hides the duration
 * and count views once for the life of the holder. bind then sets the visibility, title, time and
 * cover on each call.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.WholeSearchBeanJson;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

/**
 * Video hit of the whole search, in the home video row: cover, title and publish time. A hit has
 * no duration or count, so those views stay hidden.
 */
public class SearchVideoViewHolder extends BaseViewHolder {
    TextView titleView, timeView;
    SimpleDraweeView coverView;

    public SearchVideoViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_video, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.item_video_title);
        timeView = (TextView) itemView.findViewById(R.id.video_time);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.item_video_iv);
        // These two views are never shown again, because bind does not touch them.
        itemView.findViewById(R.id.tv_duration).setVisibility(View.GONE);
        itemView.findViewById(R.id.video_number).setVisibility(View.GONE);
    }

    public void bind(WholeSearchBeanJson.DataBean item, boolean last) {
        WholeSearchBeanJson.DataBean.ContentBean content = item == null ? null : item.getContent();
        if (content == null) {
            // Hides the whole row when there is no content to show.
            itemView.setVisibility(View.GONE);
            return;
        }
        // Needed because a recycled holder may have been hidden by an earlier empty hit.
        itemView.setVisibility(View.VISIBLE);
        // Uses the running title when it is non-empty, and otherwise the plain name.
        titleView.setText(TextUtils.isEmpty(content.getRunningTitle()) ? content.getName() : content.getRunningTitle());
        timeView.setText(content.getPublishTime() == null ? "" : content.getPublishTime());
        // A null cover becomes an empty string passed to the loader.
        FrescoImageLoader.loadImage(content.getCoverImage() == null ? "" : content.getCoverImage(), coverView);
    }
}
