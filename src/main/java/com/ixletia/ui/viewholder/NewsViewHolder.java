/*
 * Binds a NewsInfo to a news row. Title, author, publisher and time views come from
 * NewsBaseViewHolder, while this class adds cover, source, label, divider and cover container.
 * Whether a cover image exists chooses between a tall two-line layout with the image and label,
 * and a compact single-line text layout. Each field is shown only when non-empty. A tap reports
 * the bound news under "company_recommend" and "news".
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.NewsInfo;
import com.ixletia.ui.listener.KeyValueListener;
import com.facebook.drawee.view.SimpleDraweeView;
import ui.widget.FrescoImageLoader;

public class NewsViewHolder extends NewsBaseViewHolder implements View.OnClickListener {
    private SimpleDraweeView coverView;
    private TextView sourceView;
   ImageView labelView;
    KeyValueListener listener;
    NewsInfo news;
    View divider;
    FrameLayout coverContainer;

    public NewsViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_news);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        divider = itemView.findViewById(R.id.line_item);
        this.listener = listener;
        itemView.setOnClickListener(this);
        coverContainer = (FrameLayout) itemView.findViewById(R.id.fl_news);
        labelView = (ImageView) itemView.findViewById(R.id.tv_label);
    }

    public void bindNews(NewsInfo n, boolean hideDivider) {
        news = n;
        // The divider is set before the null check, so even a hidden row gets the caller's choice.
        if (hideDivider) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // A null item hides the row and its children but leaves their old texts in place.
        if (news == null) {
            itemView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            publisherView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            // A non-empty cover URL selects the tall layout.
            if (!TextUtils.isEmpty(news.getCoverImage())) {
                labelView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                FrescoImageLoader.loadImage(news.getCoverImage(), coverView);
                // The minimum height is set to the y285 dimension here and reset to 0 below.
                // Without the reset, a recycled holder that showed a cover would keep its tall
                // container for a text-only item.
                coverContainer.setMinimumHeight((int) itemView.getResources().getDimension(R.dimen.y285));
                titleView.setLines(2);
                // Uses the running title when it is non-empty, otherwise the name; e.g. an empty
                // running title with name "A" shows "A".
                titleView.setText(TextUtils.isEmpty(news.getRunningTitle()) ? news.getName() : news.getRunningTitle());
            } else {
                labelView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                coverContainer.setMinimumHeight(0);
                titleView.setSingleLine();
                titleView.setText(TextUtils.isEmpty(news.getRunningTitle()) ? news.getName() : news.getRunningTitle());
            }
            if (!TextUtils.isEmpty(news.getSource())) {
                // The source is wrapped in the main_dynamic_format_publish format string rather
                // than shown raw.
                sourceView.setText(getString(R.string.main_dynamic_format_publish, new Object[]{news.getSource()}));
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setText("");
                sourceView.setVisibility(View.GONE);
            }
            // Made visible again on every non-null bind because the null branch may have hidden it
            // in this recycled holder.
            titleView.setVisibility(View.VISIBLE);
            // Author, publisher and time are only hidden when empty, not cleared; their old text
            // stays but is not shown.
            if (!TextUtils.isEmpty(news.getAuthor())) {
                authorView.setText(news.getAuthor());
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(news.getPublisher())) {
                publisherView.setText(news.getPublisher());
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(news.getPublishTime())) {
                timeView.setText(news.getPublishTime());
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reports whatever news the last bindNews stored, null if that bind had no item.
        if (v == itemView && listener != null) {
            listener.onValueSet("company_recommend", "news", news);
        }
    }
}
