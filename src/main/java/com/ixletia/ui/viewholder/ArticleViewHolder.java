/*
 * Fills one article row from a MaterialObj: the constructor inflates the row layout and caches its
 * views, and bind sets them for each item. The compact flag is fixed at construction and hides the
 * author, the publisher and the label image. A row with a cover URL loads that URL through
 * FrescoImageLoader and allows a two-line title. A row without one shows a bundled picture chosen
 * by the object's default-image index and uses a single-line title. Holders are reused, so every
 * branch sets text and visibility explicitly and no value from a previous item can remain.
 */
package com.ixletia.ui.viewholder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.bean.MaterialObj;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;
import utils.RecommendBottomImages;

public class ArticleViewHolder extends BaseViewHolder {
    public TextView titleView, authorView, publisherView, publishTimeView;
    public SimpleDraweeView coverView;
    View divider;
    MaterialObj material;
    FrameLayout coverContainer;
    ImageView labelView;

    /**
     * Set from the constructor's simple argument. When true, author and publisher are never shown,
     * and the label stays hidden even when a cover image exists.
     */
    boolean compact;

    public ArticleViewHolder(ViewGroup parent, boolean simple) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_article, parent, false));
        compact = simple;
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        authorView = (TextView) itemView.findViewById(R.id.tv_author);
        publishTimeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
        publisherView = (TextView) itemView.findViewById(R.id.tv_publisher);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_article);
        divider = itemView.findViewById(R.id.line_item);
        coverContainer = (FrameLayout) itemView.findViewById(R.id.fl_article);
        labelView = (ImageView) itemView.findViewById(R.id.tv_label);
    }

    public void bind(MaterialObj obj, boolean last) {
        material = obj;

        // The last row hides its divider. Both branches are needed because a holder used for the
        // last row may later be rebound to a middle row.
        if (last)
            divider.setVisibility(View.GONE);
        else
            divider.setVisibility(View.VISIBLE);

        // A null object hides the row and all of its children. The else branch therefore has to
        // make itemView visible again when the holder is reused for a real item.
        if (obj == null) {
            itemView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            publisherView.setVisibility(View.GONE);
            publishTimeView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(obj.getAuthor()) && !compact) {
                authorView.setText(material.getAuthor());
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setText("");
                authorView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(obj.getPublisher()) && !compact) {
                publisherView.setText(material.getPublisher());
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setText("");
                publisherView.setVisibility(View.GONE);
            }
            coverView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(obj.getCoverImage())) {
                labelView.setVisibility(compact ? View.GONE : View.VISIBLE);
                FrescoImageLoader.loadImage(obj.getCoverImage(), coverView);
                titleView.setLines(2);
                // The running title is preferred; the name is used when the running title is null
                // or empty.
                titleView.setText(TextUtils.isEmpty(obj.getRunningTitle()) ? obj.getName() : obj.getRunningTitle());
            } else {
                // no cover image: fall back to a bundled default picture
                Uri uri = Uri.parse("res://" + BaseApplication.getAppName(itemView.getContext()) +
                        "/" + RecommendBottomImages.getRecommendImageIds()[obj.getDefImg()]);
                coverView.setImageURI(uri);
                labelView.setVisibility(View.GONE);
                titleView.setSingleLine();
                titleView.setText(TextUtils.isEmpty(obj.getRunningTitle()) ? obj.getName() : obj.getRunningTitle());
            }

            // Unlike author and publisher, the publish time is shown in both compact and full mode
            // whenever it is non-empty.
            if (!TextUtils.isEmpty(obj.getPublishTime())) {
                publishTimeView.setText(obj.getPublishTime());
                publishTimeView.setVisibility(View.VISIBLE);
            } else {
                publishTimeView.setText("");
                publishTimeView.setVisibility(View.GONE);
            }
        }
    }
}
