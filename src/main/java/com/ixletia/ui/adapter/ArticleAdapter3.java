/*
 * Shows a list of topic articles in a RecyclerView, one row per entry with a title, a cover image,
 * a publish date and a divider. onCreateViewHolder and onBindViewHolder hand off to the public
 * createArticleHolder and bindArticleHolder. The inner holder reads the adapter's article list and
 * click listener directly. setArticles only replaces the list reference, so the caller must notify
 * the adapter afterwards for rows to refresh.
 */
package com.ixletia.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.bean.TopicArticleBean;
import com.ixletia.ui.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import ui.widget.FrescoImageLoader;
import utils.RecommendBottomImages;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter3 extends RecyclerView.Adapter {


    public interface OnArticleClickListener {
        void onArticleClick(int position);
    }

    /**
     * Starts empty rather than null, but setArticles may still set null, which getItemCount
     * reports as zero rows.
     */
    List<TopicArticleBean.DataBean> articles = new ArrayList<TopicArticleBean.DataBean>();
    private OnArticleClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArticleHolder((ArticleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleHolder(parent, viewType);
    }

    public void setArticles(List<TopicArticleBean.DataBean> articles) {
        this.articles = articles;
    }

    public ArticleViewHolder createArticleHolder(ViewGroup parent, int viewType) {
        return new ArticleViewHolder(parent);
    }

    public void bindArticleHolder(ArticleViewHolder holder, final int position) {
        // Positions past the end of the list are skipped, and the holder keeps whatever it showed
        // before.
        if (position < articles.size()) {
            holder.bind(articles.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        if (articles == null) return 0;
        return articles.size();
    }

    public void setOnArticleClickListener(OnArticleClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ArticleViewHolder extends BaseViewHolder {

        View divider;
        TextView titleView;
        TextView timeView;

        private SimpleDraweeView coverView;

        public ArticleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_article, parent, false));

            divider = itemView.findViewById(R.id.line_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_article);
            timeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
        }

        public void bind(final TopicArticleBean.DataBean bean, final int position) {
            if (bean == null || bean.getArticle() == null) {
                return;
            }
            titleView.setText(bean.getArticle().getName());
            if (TextUtils.isEmpty(bean.getArticle().getCoverImage())) {
                Uri uri = Uri.parse("res://" +
                        BaseApplication.getAppName(itemView.getContext()) + "/" + RecommendBottomImages.getRecommendImageIds()[bean.getArticle().getDefImg()]);
                coverView.setImageURI(uri);
            } else {
                FrescoImageLoader.loadImage(bean.getArticle().getCoverImage(), coverView);
            }

            // Only the first ten characters are kept, so a value shaped like YYYY-MM-DD hh:mm:ss
            // becomes YYYY-MM-DD. Shorter or empty values leave the view's text untouched.
            if (!TextUtils.isEmpty(bean.getPublishTime()) && bean.getPublishTime().length() >= 10) {
                timeView.setText(bean.getPublishTime().substring(0, 10));
            }

            // The click reports the position captured at bind time, and does nothing until a
            // listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onArticleClick(position);
                    }
                }
            });

            // The last row hides its divider so the list does not end with a line.
            divider.setVisibility(position == articles.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
