/*
 * Feeds a list of BookObj into a RecyclerView as BookSimpleViewHolder rows and tells each row
 * whether it is the last one. setBooks only stores the list and does not call
 * notifyDataSetChanged.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.BookObj;
import com.ixletia.ui.viewholder.BookSimpleViewHolder;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter{

    List<BookObj> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookSimpleViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public void setBooks(List<BookObj> books){
        this.books = books;
    }

    public BookSimpleViewHolder createHolder(ViewGroup parent, int viewType){
        return new BookSimpleViewHolder(parent);
    }

    public void bindHolder(BookSimpleViewHolder holder,int position){
        // Rows before the last pass false and the last row passes true. For example, with 3 books,
        // positions 0 and 1 pass false and position 2 passes true.
        if(position<books.size()-1){
            holder.bind(books.get(position),false);
        }else if(position==books.size()-1){//是最后一个item
            holder.bind(books.get(position),true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before setBooks is called, makes the list show no rows.
        if(books==null){
            return 0;
        }
        return books.size();
    }
}
