/*
 * Fills a simple book row with the book's name and cover and shows or hides a divider under it.
 * bind resets every view on each call, so a recycled row carries nothing over.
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

/**
 * class 书籍视图 2
 */

public class BookViewHolder2 extends BaseViewHolder {
    public TextView nameView;
    private SimpleDraweeView coverView;
    public View bottomLineView;
    private BookObj book;

    public BookViewHolder2(ViewGroup parent) {

        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_book_simple, parent, false));
        nameView = itemView.findViewById(R.id.tv_name);
        coverView = itemView.findViewById(R.id.draweeview_image);
        bottomLineView = itemView.findViewById(R.id.bottom_line);

    }


    public void bind(BookObj book, boolean hideBottomLine) {
        this.book = book;
        if (book != null) {
            if (!TextUtils.isEmpty(book.getName())) {
                nameView.setText(book.getName());
            } else {
                nameView.setText("");
            }
            // Empty and missing covers both load the empty string into the image view, as a null
            // book does below, instead of keeping the previous image.
            if (!TextUtils.isEmpty(book.getCoverImage())) {
                FrescoImageLoader.loadImage(book.getCoverImage(), coverView);
            } else {
                FrescoImageLoader.loadImage("", coverView);
            }

        } else {
            nameView.setText("");
            FrescoImageLoader.loadImage("", coverView);
        }
        // Visibility is set in both directions on every bind, so a divider hidden for one row
        // comes back when the holder is reused for another.
        if (hideBottomLine){
            bottomLineView.setVisibility(View.GONE);
        }else{
            bottomLineView.setVisibility(View.VISIBLE);
        }

    }
}
