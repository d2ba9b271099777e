/*
 * Shows one comment in a user's comment list: the text of its first content block, its creation
 * date, and a praise count with an icon for the current user's praise state. bind takes the
 * comment along with a mode and a parentPosition. These two values play no part in the display.
 * They are passed unchanged, together with the comment id, to each UserCommentListener callback
 * attached to the row's views.
 */
package com.ixletia.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.forum.CommentBean;
import com.ixletia.ui.adapter.UserCommentAdapter.UserCommentListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The constructor looks up the views once, and bind refills them for each comment the holder is
 * recycled into.
 */
public class CommentViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * May be null, in which case taps on the praise, delete and edit views do nothing.
     */
    UserCommentListener listener;

    TextView contentView;
    TextView timeView;
    TextView praiseView;

    ImageView deleteView;
    ImageView editView;


    public CommentViewHolder2(ViewGroup parent, UserCommentListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_center_right_comment, parent, false));

        this.listener = listener;
        contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_comment_time);
        praiseView = (TextView) itemView.findViewById(R.id.my_comment_praise);
        deleteView = (ImageView) itemView.findViewById(R.id.my_comment_delete);
        editView = (ImageView) itemView.findViewById(R.id.my_comment_edit);
    }

    /**
     * mode and parentPosition are final so the click handlers below can capture the values passed
     * at bind time. A null comment returns early and leaves the previous content in place.
     */
    public void bind(final CommentBean comment, final int mode, final int parentPosition) {
        if (comment == null) return;

        // Only the first block's text is shown. With no content the view is cleared.
        contentView.setText("");
        if (comment.getContent() != null && comment.getContent().size() > 0) {
            contentView.setText(comment.getContent().get(0).getText());
        }

        // createTime is treated as epoch milliseconds and shown as a date. Zero or a negative
        // value hides the view with INVISIBLE, which keeps its space in the layout.
        if (comment.getCreateTime() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            timeView.setText(format.format(new Date(comment.getCreateTime())));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }

        // Both praise icons are loaded on every bind.
        Drawable drawableDescribe = itemView.getContext().getResources().getDrawable(R.drawable.icon_from_praise);
        Drawable drawablePress = itemView.getContext().getResources().getDrawable(R.drawable.icon_from_unpraise);
        // setCompoundDrawables uses the bounds already set on each drawable, so these setBounds
        // calls give the icon its size. Without them it would draw nothing.
        drawableDescribe.setBounds(0, 0, drawableDescribe.getMinimumWidth(), drawableDescribe.getMinimumHeight());
        drawablePress.setBounds(0, 0, drawableDescribe.getMinimumWidth(), drawableDescribe.getMinimumHeight());
        // The icon reflects isSelfPraising as it was at bind time. Nothing in this holder switches
        // it after a tap.
        if (comment.isSelfPraising()) {
            praiseView.setCompoundDrawables(drawableDescribe, null, null, null);
        } else {
            praiseView.setCompoundDrawables(drawablePress, null, null, null);
        }
        praiseView.setText("" + comment.getPraiseCount());

        // Handlers are replaced on each bind, so they always report the comment most recently
        // bound to this holder.
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentDeleted(comment.getId(), mode, parentPosition);
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentLiked(comment.getId(), mode, parentPosition);
                }
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Sends the text currently displayed rather than reading it from the bean, so
                    // a row with no content passes an empty text.
                    listener.onCommentReplied(comment.getId(), contentView.getText().toString(), mode, parentPosition);
                }
            }
        });
    }
}
