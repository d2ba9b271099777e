/*
 * Shows a comment thread in which each DataBean's getPageType picks the row: 22 gives a
 * ReplyHeaderViewHolder, 33 a ReplyViewHolder, and anything else a header. Reply rows receive the
 * ReplyCommentListener when they are built. setComments replaces the list and redraws all rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.ReplyCommentJsonBean;
import com.ixletia.ui.viewholder.ReplyHeaderViewHolder;
import com.ixletia.ui.viewholder.ReplyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReplyCommentJsonBean.DataBean> comments = new ArrayList<>();

    public void setComments(List<ReplyCommentJsonBean.DataBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 22:
                return new ReplyHeaderViewHolder(parent);
            case 33:
                // Reads the listener field at creation, so setListener must come before reply rows
                // are first built.
                return new ReplyViewHolder(parent, listener);
            default:
                return new ReplyHeaderViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReplyCommentJsonBean.DataBean comment = comments.get(position);
        // Null comments are skipped, so a reused holder keeps its earlier content.
        if (comment != null) {
            // Binding follows the holder class, which always matches the type chosen from
            // getPageType for this position.
            if (holder instanceof ReplyHeaderViewHolder) {
                ((ReplyHeaderViewHolder) holder).bindHeader(comment);
            } else if (holder instanceof ReplyViewHolder) {
                ((ReplyViewHolder) holder).bindReply(comment);
            }
        }

    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value feeds onCreateViewHolder, so only 33 yields reply rows.
        return comments.get(position).getPageType();
    }


    private ReplyCommentListener listener;

    public void setListener(ReplyCommentListener listener) {
        this.listener = listener;
    }

    /**
     * Passed only to ReplyViewHolder rows, not to header rows.
     */
    public interface ReplyCommentListener {
        void onReplySubmit(String content, boolean isParent, int parentID);
    }
}
