/*
 * Binds one BookShelf entry to an inflated shelf cell. It loads the cover through Fresco and shows
 * the selection mark only in delete mode. The row's click listener is set once in the constructor
 * and always reports the entry from the latest bind call.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.BookShelf;
import ui.widget.FrescoImageLoader;

/**
 * Book shelf cell: cover and name. Layout type 2 is the delete mode, where the cell also shows
 * whether the book is selected. A tap reports the bound shelf entry.
 */
public class BookShelfViewHolder extends BaseViewHolder implements View.OnClickListener {
    SimpleDraweeView coverView;
    TextView nameView;
    ImageView selectView;
    SelectListener listener;
    /**
     * Fixed when the holder is built, so a holder never switches between normal and delete mode.
     */
    int layoutType;
    /**
     * Set by bind and read by onClick; before the first bind it is null.
     */
    BookShelf shelf;

    public BookShelfViewHolder(ViewGroup parent, SelectListener listener, int layoutType) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_shelf, parent, false));
        this.listener = listener;
        this.layoutType = layoutType;
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        selectView = (ImageView) itemView.findViewById(R.id.iv_select);
        itemView.setOnClickListener(this);
    }

    public void bind(BookShelf shelf) {
        this.shelf = shelf;
        // A null name or image becomes an empty string, so a recycled cell never keeps the
        // previous entry's text.
        nameView.setText(shelf.getName() == null ? "" : shelf.getName());
        FrescoImageLoader.loadImage(shelf.getImage() == null ? "" : shelf.getImage(), coverView);
        if (layoutType == 2) {
            // Redrawn on every bind, so the mark always reflects the entry's current isSelect
            // state.
            selectView.setImageResource(shelf.isSelect() ? R.drawable.chapter_select : R.drawable.chapter_unselect);
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            // Sends the raw BookShelf through an untyped SelectListener, so the receiver has to
            // cast it.
            listener.onSelect(shelf);
        }
    }
}
