/*
 * Shows one book row with a title, a cover image and an optional bottom divider. bind() resets
 * every view on each call, so a recycled row never keeps text or a cover from the book it showed
 * before.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.BookObj;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class BookSimpleViewHolder extends BaseViewHolder {
    public TextView titleView;
    private SimpleDraweeView coverView;
    public View bottomLine;
    /**
     * The book from the latest bind() call; it may be null.
     */
    private BookObj book;

    public BookSimpleViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_book_simple, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
        bottomLine = itemView.findViewById(R.id.bottom_line);
    }

    /**
     * A null book, an empty name or an empty cover address clears that part of the row. The
     * divider is shown only when hideLine is false.
     */
    public void bind(BookObj book, boolean hideLine) {
        this.book = book;
        if (book == null) {
            titleView.setText("");
            // Hands the loader an empty address in place of the previous cover, the same as the
            // empty-cover branch below.
            FrescoImageLoader.loadImage("", coverView);
        } else {
            if (!TextUtils.isEmpty(book.getName())) {
                titleView.setText(book.getName());
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(book.getCoverImage())) {
                FrescoImageLoader.loadImage(book.getCoverImage(), coverView);
            } else {
                FrescoImageLoader.loadImage("", coverView);
            }
        }

        if(!hideLine) {
            bottomLine.setVisibility(View.VISIBLE);
        }else{
            bottomLine.setVisibility(View.GONE);
        }
    }
}
