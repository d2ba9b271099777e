/*
 * Shows a list of Topic items in a RecyclerView, one TopicViewHolder per row. The list and the
 * SelectListener are set from outside. The listener is handed to each holder only when the holder
 * is created, so it must be set before the first rows are created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.Topic;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.TopicViewHolder;

import java.util.ArrayList;

public class CategoryAdapter2 extends RecyclerView.Adapter {
    ArrayList<Topic> topics;

    SelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TopicViewHolder)holder, position);
    }

    /**
     * Only stores the reference and does not notify, so the caller must refresh the adapter after
     * replacing the list.
     */
    public void setCategories(ArrayList<Topic> topics){
        this.topics = topics;
    }

    public void setListener(SelectListener listener){
        this.listener = listener;
    }

    public TopicViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(parent, listener);
    }

    public void bindViewHolder(TopicViewHolder holder, int position) {
        // A position past the end of the list leaves the row unbound, so the row keeps whatever it
        // showed before.
        if(position < topics.size())
            holder.bind(topics.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setCategories is called.
        if(topics == null) return 0;
        return topics.size();
    }
}
