/*
 * Shows CommentBean entries through CommentViewHolder2 rows, using the listener type declared by
 * UserCommentAdapter. Every bind passes the current mode and the row position along with the
 * comment.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.CommentBean;
import com.ixletia.ui.viewholder.CommentViewHolder2;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    private List<CommentBean> comments = new ArrayList<>();
    private int mode;
    UserCommentAdapter.UserCommentListener listener;

    /**
     * Does not refresh the list; a new mode reaches rows only when they are next bound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(UserCommentAdapter.UserCommentListener listener) {
        this.listener = listener;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder2) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public CommentViewHolder2 createHolder(ViewGroup parent, int viewType){
        // Each holder keeps the listener present at its creation, so set it before the first
        // layout.
        return new CommentViewHolder2(parent,listener);
    }

    public void bindComment(CommentViewHolder2 holder,int position){
        CommentBean comment = comments.get(position);
        // Null comments are skipped, leaving the row's previous content.
        if(comment!=null){
            holder.bind(comment,mode,position);
        }
    }

    @Override
    public int getItemCount() {

        if(comments==null)return 0;

        return comments.size();
    }
}
