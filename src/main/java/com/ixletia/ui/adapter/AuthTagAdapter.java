/*
 * Shows a list of AuthTag items in a RecyclerView, one GroupTagViewHolder per tag. Call
 * setListener before the first layout, because each holder keeps the listener it was built with.
 * Binding reads the list by position, and a null list gives zero rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.AuthTag;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.GroupTagViewHolder;

import java.util.ArrayList;

/**
 * adapter of AuthTag
 */
public class AuthTagAdapter extends RecyclerView.Adapter {
    ArrayList<AuthTag> authTags;
    SelectListener listener;
    public void setAuthTags(ArrayList<AuthTag> authTags){
        this.authTags=authTags;
    }
    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupTagViewHolder) holder, position);
    }

    /**
     * The int argument carries the view type from onCreateViewHolder. Every row gets the same
     * holder class, built with the current listener.
     */
    public GroupTagViewHolder createHolder(ViewGroup parent, int width){
        return new GroupTagViewHolder(parent,listener);
    }

    public void bindHolder(GroupTagViewHolder viewHolder, int position) {
        if (position < authTags.size()) {
            viewHolder.bind(authTags.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return authTags!=null?authTags.size():0;
    }
}
