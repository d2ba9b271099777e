/*
 * Renders one entry of a user's comment history: the article author's avatar, name and group name,
 * the article's first non-empty text, and a nested vertical list of comments. The comment list is
 * drawn by a CommentAdapter that this holder creates once. Each bind refills that adapter with the
 * listener, the row position as its mode, and the comment list.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.forum.Content;
import com.ixletia.bean.forum.UserCommentBean;
import com.ixletia.ui.adapter.CommentAdapter;
import com.ixletia.ui.adapter.UserCommentAdapter.UserCommentListener;

import ui.widget.FrescoCircleView;

public class UserCommentViewHolder extends RecyclerView.ViewHolder {
    UserCommentListener listener;

    TextView contentView;
    TextView nameView;
    TextView positionView;

    private FrescoCircleView avatarView;

    /**
     * A RecyclerView nested inside the row, with its own layout manager and adapter.
     */
    RecyclerView commentList;
    /**
     * Created once per holder and reused on every bind, so its listener, mode and comments always
     * belong to the last bound row.
     */
    private CommentAdapter adapter;

    public UserCommentViewHolder(ViewGroup parent, UserCommentListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_center_right, parent, false));

        this.listener = listener;
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        positionView = (TextView) itemView.findViewById(R.id.tv_user_position);
        avatarView = (FrescoCircleView) itemView.findViewById(R.id.iv_user_photo);

        commentList = (RecyclerView) itemView.findViewById(R.id.rv_comment);
        commentList.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommentAdapter();
        commentList.setAdapter(adapter);
        // The nested list is made non-focusable.
        commentList.setFocusable(false);

    }

    /**
     * A null bean returns early. getArticleAuthor and getArticleContent are dereferenced without
     * checks, so they must be non-null.
     */
    public void bind(UserCommentBean commentBean, int position) {
        if (commentBean == null) return;

        // An empty image URL shows the default photo drawable instead, replacing any avatar left
        // from a recycled row.
        if (!TextUtils.isEmpty(commentBean.getArticleAuthor().getImage())) {
            avatarView.loadImage(commentBean.getArticleAuthor().getImage(), null);
        } else {
            avatarView.setImageResource(R.drawable.icon_from_default_photo);
        }

        // An empty name or group name leaves the view's current text unchanged.
        if (!TextUtils.isEmpty(commentBean.getArticleAuthor().getName())) {
            nameView.setText(commentBean.getArticleAuthor().getName());
        }

        if (!TextUtils.isEmpty(commentBean.getArticleAuthor().getGroupName())) {
            positionView.setText(commentBean.getArticleAuthor().getGroupName());
        }


        adapter.setListener(listener);
        // The row's position is passed to the adapter as its mode.
        adapter.setMode(position);
        adapter.setComments(commentBean.getCommentList());

        // The text shown is the first content block with non-empty text. Blocks ["", "Hello"] give
        // "Hello". An empty list hides the view with GONE.
        if (commentBean.getArticleContent().size() > 0) {
            String s = "";
            for (Content c : commentBean.getArticleContent()) {
                if (!TextUtils.isEmpty(c.getText())) {
                    s = c.getText();
                    break;
                }
            }

            contentView.setText(s);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }
}
