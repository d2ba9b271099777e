/*
 * Lists scanned books in a RecyclerView with a single row type. Each bind attaches fresh click and
 * long-click handlers to the row's itemView that capture that position's book, so a recycled
 * holder acts on the book it currently shows. A long click goes to longClickListener. A short
 * click goes to selectionListener when one is set and the holder reports the book as expired, and
 * to clickListener otherwise.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.db.sqlitehelper.MyScanBook;
import com.ixletia.ui.listener.ResultListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ScanBookViewHolder;

import java.util.ArrayList;

public class ScanBookAdapter extends RecyclerView.Adapter {

    ArrayList<MyScanBook> items;
    SelectListener clickListener;
    ResultListener longClickListener;
    /**
     * Stays null until setSelectionListener is called; until then every click goes to
     * clickListener.
     */
    ScanBookSelectionListener selectionListener = null;

    public void setItems(ArrayList<MyScanBook> value){
        this.items = value;
    }

    public void setClickListener(SelectListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ResultListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * When registered, receives clicks on expired books in place of clickListener.
     */
    public interface ScanBookSelectionListener {
        void onItemSelected(MyScanBook scanBook);
    }

    public ScanBookViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ScanBookViewHolder(parent,clickListener);
    }

    public void bindViewHolder(final ScanBookViewHolder holder, int position){
        if(position < items.size()){
            final MyScanBook book = items.get(position);
            holder.bind(book);

            // The handlers are set on every bind, not once per holder, because they capture the
            // book for this position.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null){
                        longClickListener.onResult(book);
                    }
                    // Returning true consumes the long press, so the click handler does not also
                    // fire for it.
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectionListener != null && holder.isExpired()){
                        selectionListener.onItemSelected(book);
                    }else{
                        // clickListener is used without a null check, so it must be set before any
                        // click reaches this branch.
                        clickListener.onSelect(book);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ScanBookViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setSelectionListener(ScanBookSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
