/*
 * Fills a notice row from a NewsInfo, using the title, author, publisher and time views inherited
 * from NewsBaseViewHolder together with its own cover, source, label and divider. The presence of
 * a cover image switches the row between a two-line layout with image and a single-line text
 * layout. Recycled holders are reset because each bind sets every view's visibility explicitly. A
 * tap sends the bound notice under "company_recommend" and "notice".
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

public class NoticeViewHolder extends NewsBaseViewHolder implements View.OnClickListener {
    private SimpleDraweeView coverView;
    private TextView sourceView;
    KeyValueListener listener;
    ImageView labelView;
    NewsInfo notice;
    View divider;
    FrameLayout coverContainer;

    public NoticeViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notice, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_notice);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        divider = itemView.findViewById(R.id.line_item);
        this.listener = listener;
        itemView.setOnClickListener(this);
        labelView = (ImageView) itemView.findViewById(R.id.tv_label);
        coverContainer = (FrameLayout) itemView.findViewById(R.id.fl_notice);
    }

    public void bindNotice(NewsInfo n, boolean hideDivider) {
        notice = n;
        // Applied before the null check so the divider follows the caller's flag even for an empty
        // row.
        if (hideDivider) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // For a null notice the row and its children are hidden, though texts from the previous
        // notice remain set.
        if (notice == null) {
            itemView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            publisherView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            // Notices with a cover get the image, the label and a container at least y285 tall,
            // with a two-line title.
            if (!TextUtils.isEmpty(notice.getCoverImage())) {
                titleView.setText(TextUtils.isEmpty(notice.getRunningTitle()) ? notice.getName() : notice.getRunningTitle());
                coverView.setVisibility(View.VISIBLE);
                FrescoImageLoader.loadImage(notice.getCoverImage(), coverView);
                coverContainer.setMinimumHeight((int) itemView.getResources().getDimension(R.dimen.y285));
                titleView.setLines(2);
                labelView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
                labelView.setVisibility(View.GONE);
                // Resetting the minimum height to 0 keeps a reused holder that previously showed a
                // cover from staying tall.
                coverContainer.setMinimumHeight(0);
                titleView.setSingleLine();
                // The title falls back to the name when the running title is null or empty.
                titleView.setText(TextUtils.isEmpty(notice.getRunningTitle()) ? notice.getName() : notice.getRunningTitle());
            }

            if (!TextUtils.isEmpty(notice.getSource())) {
                // Empty sources get an explicit empty text as well as GONE, unlike author,
                // publisher and time, which are only hidden.
                sourceView.setText(getString(R.string.main_dynamic_format_publish, new Object[]{notice.getSource()}));
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setText("");
                sourceView.setVisibility(View.GONE);
            }
            // Needed on every non-null bind since an earlier null bind of this holder may have
            // hidden the title.
            titleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(notice.getAuthor())) {
                authorView.setText(notice.getAuthor());
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(notice.getPublisher())) {
                publisherView.setText(notice.getPublisher());
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(notice.getPublishTime())) {
                timeView.setText(notice.getPublishTime());
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            // The notice sent is the one stored by the latest bindNotice, which may be null.
            listener.onValueSet("company_recommend", "notice", notice);
        }
    }
}
