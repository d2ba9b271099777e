/*
 * One reply in a post's reply list. It shows the author, the text of the first content part, the
 * like count and state, and the date. Tapping the like count calls onReplySubmit with the reply
 * id, its current liked flag and the adapter position.
 */
package com.ixletia.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.forum.ReplyCommentJsonBean;
import com.ixletia.ui.adapter.ReplyCommentAdapter.ReplyCommentListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import ui.widget.FrescoCircleView;

public class ReplyViewHolder extends RecyclerView.ViewHolder{

    private ReplyCommentListener listener;
    TextView authorName;
    TextView authorPosText;
    TextView replyTimeText;
    TextView praiseText;
    TextView contentText;
    FrescoCircleView userPhoto;


    public ReplyViewHolder(ViewGroup parent, ReplyCommentListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_reply, parent, false));
        this.listener=listener;
        authorName = itemView.findViewById(R.id.tv_form_author);
        authorPosText = itemView.findViewById(R.id.tv_form_author_pos);
        replyTimeText = itemView.findViewById(R.id.tv_reply_time);
        praiseText = itemView.findViewById(R.id.tv_form_praise);
        contentText = itemView.findViewById(R.id.tv_form_reply_content);
        userPhoto = itemView.findViewById(R.id.iv_form_user_photo);
    }

    /**
     * Assumes reply and reply.getAuthor() are non-null.
     */
    public void bindReply(final ReplyCommentJsonBean.DataBean reply)
    {
        // Null or empty name and group show as empty text.
        authorName.setText(TextUtils.isEmpty(reply.getAuthor().getName())?"":reply.getAuthor().getName());
        authorPosText.setText(TextUtils.isEmpty(reply.getAuthor().getGroupName())?"":reply.getAuthor().getGroupName());
        // With no image URL, the default photo is set so no earlier author's photo is left over.
        if(!TextUtils.isEmpty(reply.getAuthor().getImage()))
            userPhoto.loadImage(reply.getAuthor().getImage(),null);
        else
            userPhoto.setImageResource(R.drawable.icon_from_default_photo);

        // Cleared first so a reply with no content, or an empty first part, never shows the
        // previous reply's text. Only the first content part is read.
        contentText.setText("");
        if(reply.getContent()!=null && reply.getContent().size()>0)
        {
            if(!TextUtils.isEmpty(reply.getContent().get(0).getText()))
            {
                contentText.setText(reply.getContent().get(0).getText());
            }
        }

        Drawable drawableLeft = itemView.getContext().getResources().getDrawable(
                R.drawable.icon_from_praise);
        Drawable unpraiseDrawable = itemView.getContext().getResources().getDrawable(
                R.drawable.icon_from_unpraise);

        // setCompoundDrawables uses explicit bounds. Both icons take the liked icon's minimum size
        // so the count's spacing stays the same across states.
        drawableLeft.setBounds(0,0,drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
        unpraiseDrawable.setBounds(0,0,drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());

        if(reply.isSelfPraising())
        {
            praiseText.setTextColor(itemView.getContext().getResources().getColor(R.color.online_talk_common_text));
            praiseText.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            praiseText.setTextColor(itemView.getContext().getResources().getColor(R.color.new_login_text_bottom));
            praiseText.setCompoundDrawables(unpraiseDrawable, null, null, null);
        }

        // The empty-string prefix turns the count into text. Passing a bare int to setText would
        // be read as a string resource id.
        praiseText.setText(""+reply.getPraiseCount());
        praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onReplySubmit(reply.getId(),reply.isSelfPraising(),getAdapterPosition());
            }
        });

        // Epoch milliseconds formatted as yyyy-MM-dd. A non-positive value hides the date but
        // keeps its space.
        if(reply.getCreateTime()>0)
        {
            SimpleDateFormat simple=new SimpleDateFormat("yyyy-MM-dd");
            replyTimeText.setText(simple.format(new Date(reply.getCreateTime())));
            replyTimeText.setVisibility(View.VISIBLE);
        }else {
            replyTimeText.setVisibility(View.INVISIBLE);
        }
    }


}
