/*
 * Shows one recommended book in a row: cover, title, author, publisher and publish time. bind
 * copies a MaterialObj into those views and hides each line whose source text is empty. A tap
 * sends the last bound material to the KeyValueListener under the "rmcbs" key with the "book"
 * value. The divider is hidden for the last row of a list.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.MaterialObj;
import com.ixletia.ui.listener.KeyValueListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class BookViewHolder3 extends BaseViewHolder implements View.OnClickListener {
    /**
     * These field initializers run after the super constructor has set itemView, so the lookups
     * find views in the inflated row_book_for_home_recommend layout.
     */
    View lineView = itemView.findViewById(R.id.line_item);
    public TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
    public TextView authorView = (TextView) itemView.findViewById(R.id.tv_author);
    public TextView publishTimeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
    public TextView publisherView = (TextView) itemView.findViewById(R.id.tv_publisher);
    private SimpleDraweeView coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_book);
    KeyValueListener listener;
    MaterialObj material;

    public BookViewHolder3(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_book_for_home_recommend, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    /**
     * Every view is set on both branches, so a recycled row never keeps text or visibility from
     * the item it showed before.
     */
    public void bind(MaterialObj material, boolean isLast) {
        this.material = material;

        // Only the last row drops its divider; every other row shows it again in case a recycled
        // holder had it hidden.
        if (isLast) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        // A null material collapses the whole row and clears every text, so a stale book is never
        // left on screen.
        if (material == null) {
            itemView.setVisibility(View.GONE);
            nameView.setText("");
            nameView.setVisibility(View.GONE);
            authorView.setText("");
            authorView.setVisibility(View.GONE);
            publisherView.setText("");
            publisherView.setVisibility(View.GONE);
            publishTimeView.setText("");
            publishTimeView.setVisibility(View.GONE);
            FrescoImageLoader.loadImage("", coverView);
        } else {
            itemView.setVisibility(View.VISIBLE);

            // The running title wins when present; otherwise the plain name is shown, even if that
            // is empty too.
            nameView.setText(TextUtils.isEmpty(material.getRunningTitle()) ? material.getName() : material.getRunningTitle());
            nameView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(material.getAuthor())) {
                // The author goes into a format string resource rather than being shown as raw
                // text.
                authorView.setText(getString(R.string.main__book_material_format_author, material.getAuthor()));
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setText("");
                authorView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(material.getPublisher())) {
                publisherView.setText(getString(R.string.main_material_format_publisher_book, material.getPublisher()));
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setText("");
                publisherView.setVisibility(View.GONE);
            }

            // The cover loads whenever the material is non-null, with no check for an empty image
            // address.
            FrescoImageLoader.loadImage(material.getCoverImage(), coverView);
            coverView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(material.getPublishTime())) {
                publishTimeView.setText(getString(R.string.main_material_format_publish_time_book, material.getPublishTime()));
                publishTimeView.setVisibility(View.VISIBLE);
            } else {
                publishTimeView.setText("");
                publishTimeView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            // Tapping before any bind sends a null material.
            listener.onValueSet("rmcbs", "book", material);
        }
    }
}
