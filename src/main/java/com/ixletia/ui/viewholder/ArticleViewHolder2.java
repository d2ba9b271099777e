/*
 * Renders one forum article as a list row from an ArticleBean: the first non-empty text block, the
 * first image, the creation date, the comment count, and a praise count whose icon shows whether
 * the current user has praised it. The constructor inflates the row and looks up each view once.
 * bind runs for every row that is shown. It resets visibility, fills the views and attaches new
 * click handlers. Those handlers close over that article and pass its id, its adapter position or
 * an ArticleUpdateCondition to the ArticleListener given at construction.
 */
package com.ixletia.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.bean.forum.ArticleUpdateCondition;
import com.ixletia.bean.forum.Content;
import com.ixletia.ui.adapter.ArticleAdapter.ArticleListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the row views so bind can refill them whenever RecyclerView recycles the holder for a
 * different article.
 */
public class ArticleViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * May be null, in which case every click handler below does nothing.
     */
    ArticleListener listener;

    TextView contentView;
    TextView timeView;
    TextView replyView;
    TextView praiseView;

    private ImageView imageView;

    LinearLayout deleteLayout;
    LinearLayout editLayout;
    LinearLayout commentLayout;
    LinearLayout praiseLayout;

    public ArticleViewHolder2(ViewGroup parent, ArticleListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_center_left, parent, false));

        this.listener = listener;
        contentView = (TextView) itemView.findViewById(R.id.tv_form_center_left_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_form_center_left_time);
        replyView = (TextView) itemView.findViewById(R.id.tv_form_reply);
        praiseView = (TextView) itemView.findViewById(R.id.tv_form_praise);
        imageView = (ImageView) itemView.findViewById(R.id.iv_form);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_delete);
        editLayout = (LinearLayout) itemView.findViewById(R.id.ll_edit);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
        praiseLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise);

    }

    /**
     * A null article returns at once and leaves the row as the previous bind left it.
     */
    public void bind(final ArticleBean article) {
        if (article == null) return;
        // The text shown is the first block with non-empty text, so blocks ["", "Hi", "There"]
        // give "Hi". If every block is empty, the view shows an empty string but stays visible.
        if (article.getContent().size() > 0) {
            String content = "";
            for (Content c : article.getContent()) {
                if (!TextUtils.isEmpty(c.getText())) {
                    content = c.getText();
                    break;
                }
            }

            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
            replyView.setText("" + article.getCommentCount());
            String url = "";
            // The image is hidden first so that a recycled row showing an earlier article's
            // picture is hidden when this article has no image.
            imageView.setVisibility(View.GONE);
            // show the first image found in the article content
            for (Content con : article.getContent()) {
                if (con.getImgs() != null && con.getImgs().length > 0 && !TextUtils.isEmpty(con.getImgs()[0])) {
                    url = con.getImgs()[0];
                    Glide.with(itemView.getContext()).load(url).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                    break;
                }
            }

        } else {
            imageView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }

        // createTime is read as epoch milliseconds. A value of zero or less hides the date with
        // INVISIBLE rather than GONE, so the row keeps its layout space.
        if (article.getCreateTime() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            timeView.setText(format.format(new Date(article.getCreateTime())));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }
        // Both icons are loaded again on every bind.
        Drawable drawableDescribe = itemView.getContext().getResources().getDrawable(R.drawable.icon_from_praise);
        Drawable drawablePress = itemView.getContext().getResources().getDrawable(R.drawable.icon_from_unpraise);
        // setCompoundDrawables draws each drawable at the bounds already set on it, so without
        // setBounds the icon would have no size and would not appear.
        drawableDescribe.setBounds(0, 0, drawableDescribe.getMinimumWidth(), drawableDescribe.getMinimumHeight());
        drawablePress.setBounds(0, 0, drawableDescribe.getMinimumWidth(), drawableDescribe.getMinimumHeight());
        // The icon is chosen from isSelfPraising at bind time. A tap does not change it here; the
        // listener is told the current state and the adapter position.
        if (article.isSelfPraising()) {
            praiseView.setCompoundDrawables(drawableDescribe, null, null, null);
        } else {
            praiseView.setCompoundDrawables(drawablePress, null, null, null);
        }
        praiseView.setText("" + article.getPraiseCount());

        // Each handler is created anew on every bind, so it always refers to the article most
        // recently bound to this holder.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, not bind time, so it reflects
                    // moves made after binding. It can be RecyclerView.NO_POSITION (-1) while the
                    // row is being removed.
                    listener.onArticleVoted(article.getId(), getAdapterPosition());
                }
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The update request carries the article id, the author's id and the same
                    // Content list the row was built from.
                    ArticleUpdateCondition condition = new ArticleUpdateCondition();
                    condition.setId(article.getId());
                    condition.setUid(article.getAuthor().getId());
                    condition.setContent(article.getContent());
                    listener.onUpdateRequested(condition);
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArticleOpened(article.getId());
                }
            }
        });

        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArticleResult(article.isSelfPraising(), article.getId(), getAdapterPosition());
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArticleDeleted(article.getId());
                }
            }
        });

    }
}
