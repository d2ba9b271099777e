/*
 * Binds one user comment into a row with an avatar. The name, time and text go into their
 * TextViews, with null or empty strings shown as blank, and the avatar source is passed to
 * FrescoImageLoader. The bound comment is kept in a field. A null comment clears every text view
 * and sends no image source to the loader, so a reused holder shows nothing from a previous row.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.UserComment;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class CommentViewHolder extends BaseViewHolder {

    protected TextView nameView;
    protected TextView timeView;
    protected TextView contentView;
    protected TextView dateView;

    protected SimpleDraweeView avatarView;

    /**
     * The last comment passed to bind, or null for a blank row; in the code shown, only bind
     * writes this field.
     */
    UserComment comment;

    public CommentViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_comment, parent, false));
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
    }

    public void bind(UserComment comment) {
        this.comment = comment;
        if (comment != null) {
            nameView.setText(TextUtils.isEmpty(comment.getUserName()) ? "" : comment.getUserName());
            timeView.setText(TextUtils.isEmpty(comment.getTimeStr()) ? "" : comment.getTimeStr());
            contentView.setText(TextUtils.isEmpty(comment.getText()) ? "" : comment.getText());
            // The date view is blanked in both branches; no date is read from the comment.
            dateView.setText("");
            FrescoImageLoader.loadImage(comment.getAvatar(), avatarView);
        } else {
            nameView.setText("");
            timeView.setText("");
            contentView.setText("");
            dateView.setText("");
            // The avatar also goes through the loader with no source, matching the cleared text
            // views.
            FrescoImageLoader.loadImage(null, avatarView);
        }
    }
}
