/*
 * Shows UserCommentBean entries through UserCommentViewHolder rows and declares the callback
 * interface those holders report to, which CommentAdapter also uses. The list is replaced through
 * setComments, which refreshes every row.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.UserCommentBean;
import com.ixletia.ui.viewholder.UserCommentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserCommentAdapter extends RecyclerView.Adapter {
    private List<UserCommentBean> comments = new ArrayList<>();
    private UserCommentListener listener;

    public void setComments(List<UserCommentBean> comments) {
        // Keeps the caller's reference; null is allowed and gives zero rows.
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((UserCommentViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public UserCommentViewHolder createHolder(ViewGroup parent, int viewType){
        // Each holder keeps the listener present at its creation, so setListener must come before
        // rows are built.
        return new UserCommentViewHolder(parent,listener);
    }

    public void bindComment(UserCommentViewHolder holder,int position){
        UserCommentBean userComment = comments.get(position);
        // Null entries are skipped, leaving the row's previous binding.
        if(userComment!=null){
            holder.bind(userComment,position);
        }
    }

    @Override
    public int getItemCount() {

        if(comments==null)return 0;

        return comments.size();
    }

    public void setListener(UserCommentListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback carries a postId, a column value and the row position.
     */
    public interface UserCommentListener{
        public void onCommentReplied(String postId,String content,int column,int position);
        public void onCommentLiked(String postId,int column,int position);
        public void onCommentDeleted(String postId,int column,int position);
    }
}
