/*
 * Shows a list of ArticleBean entries in a RecyclerView, one ArticleViewHolder2 row per entry. The
 * list is swapped wholesale through setArticles, which refreshes every row, and the listener held
 * here is handed to each holder when it is created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.bean.forum.ArticleUpdateCondition;
import com.ixletia.ui.viewholder.ArticleViewHolder2;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter {
    private List<ArticleBean> articles = new ArrayList<>();
    private ArticleListener listener;

    /**
     * Keeps the caller's list reference rather than a copy; a null list is allowed and shows no
     * rows.
     */
    public void setArticles(List<ArticleBean> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArticle((ArticleViewHolder2) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public ArticleViewHolder2 createHolder(ViewGroup parent, int viewType){
        // The listener is captured at creation, so call setListener before rows are built; holders
        // already made keep the old value.
        return new ArticleViewHolder2(parent,listener);
    }

    public void bindArticle(ArticleViewHolder2 holder,int position){
        ArticleBean article = articles.get(position);
        // A null entry is not bound, leaving the recycled holder showing whatever it last held.
        if(article!=null){
            holder.bind(article);
        }
    }

    @Override
    public int getItemCount() {

        if(articles==null)return 0;

        return articles.size();
    }

    public void setListener(ArticleListener listener) {
        this.listener = listener;
    }

    public interface ArticleListener{
        public void onArticleResult(boolean success,String articleId,int company);
        public void onArticleOpened(String articleId);
        public void onArticleVoted(String articleId,int vote);
        public void onArticleDeleted(String articleId);
        public void onUpdateRequested(ArticleUpdateCondition condition);
    }
}
