/*
 * Shows a list of UserComment objects, one CommentViewHolder per comment, and each holder renders
 * its comment in bind. setComments only replaces the reference and does not notify the view.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.UserComment;
import com.ixletia.ui.viewholder.CommentViewHolder;

import java.util.ArrayList;

public class CommentAdapter2 extends RecyclerView.Adapter{

    ArrayList<UserComment> comments;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createCommentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    public void setComments(ArrayList<UserComment> comments){
        this.comments = comments;
    }

    public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType){
        return new CommentViewHolder(parent);
    }

    public void bindComment(CommentViewHolder holder, int position){
        // A position outside the list is skipped and the holder keeps its previous content; the
        // null check in getItemCount means no bind runs before a list is set.
        if(position < comments.size()){
            holder.bind(comments.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if(comments == null){
            return 0;
        }
        return comments.size();
    }
}
