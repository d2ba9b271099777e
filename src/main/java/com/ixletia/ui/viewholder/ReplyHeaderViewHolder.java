/*
 * A header row that shows the total number of replies.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.forum.ReplyCommentJsonBean;

public class ReplyHeaderViewHolder extends RecyclerView.ViewHolder{
    TextView replyCountText;

    public ReplyHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_reply_header, parent, false));
         replyCountText = itemView.findViewById(R.id.tv_reply_number);
    }

    public void bindHeader(ReplyCommentJsonBean.DataBean bean)
    {
        // The count comes from getCommentCountHeader and sits inside full-width parentheses after
        // a fixed label; bean must be non-null.
        replyCountText.setText("全部回帖（"+bean.getCommentCountHeader()+"）");
    }


}
