/*
 * Lists BookObj entries in a RecyclerView through BookViewHolder2, telling each holder whether it
 * is showing the final entry.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.BookObj;
import com.ixletia.ui.viewholder.BookViewHolder2;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter {

    List<BookObj> books;

    public void setBooks(List<BookObj> books) {
        this.books = books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookViewHolder2) holder, position);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public BookViewHolder2 createHolder(ViewGroup parent, int viewType) {
        BookViewHolder2 holder = new BookViewHolder2(parent);
        return holder;
    }

    public void bindHolder(BookViewHolder2 holder, int position) {
        // The flag is true only for the last index: with three books, positions 0 and 1 bind with
        // false and position 2 with true. An empty or null list gives a count of 0, so this is
        // never reached for it.
        if (position < books.size() - 1) {
            holder.bind(books.get(position), false);
        } else if (position == books.size() - 1) {
            holder.bind(books.get(position), true);
        }
    }
}
