/*
 * Shows BookShelf records in a RecyclerView. BookShelfViewHolder renders each record with the
 * layout type and tap listener handed to its constructor, while the adapter wires long presses
 * itself. setBookShelves only replaces the list, so the caller must notify the adapter for rows to
 * change.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.ui.listener.ResultListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.BookShelfViewHolder;
import greendao.robot.BookShelf;

import java.util.ArrayList;

public class BookShelfAdapter extends RecyclerView.Adapter {

    ArrayList<BookShelf> bookShelves;
    int layoutType;

    SelectListener itemClickListener;
    ResultListener longClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBookShelfHolder((BookShelfViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookShelfHolder(parent, viewType);
    }

    public void setBookShelves(ArrayList<BookShelf> bookShelves) {
        this.bookShelves = bookShelves;
    }

    public void setLayoutType(int type) {
        this.layoutType = type;
    }

    public void setOnItemClickListener(SelectListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ResultListener listener) {
        this.longClickListener = listener;
    }

    /**
     * The tap listener and layout type are read when a holder is created. setOnItemClickListener
     * and setLayoutType must therefore come before the first rows are built to reach every holder.
     */
    public BookShelfViewHolder createBookShelfHolder(ViewGroup parent, int viewType) {
        return new BookShelfViewHolder(parent, itemClickListener, layoutType);
    }

    public void bindBookShelfHolder(BookShelfViewHolder holder, final int position) {
        // Positions past the end of the list are skipped.
        if (position < bookShelves.size()) {
            holder.bind(bookShelves.get(position));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The long press reports the record at the position captured at bind time. It
                    // returns true even without a listener, so no normal click follows the press.
                    if (longClickListener != null) {
                        longClickListener.onResult(bookShelves.get(position));
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (bookShelves == null) return 0;
        return bookShelves.size();
    }
}
