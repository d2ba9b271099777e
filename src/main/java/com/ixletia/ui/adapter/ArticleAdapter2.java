/*
 * Shows forum articles as a single kind of row, one FormViewHolder per item. Each holder receives
 * the ArticleListener when it is built, so setListener should run before the list first lays out.
 * setArticles swaps in the new list and redraws every row.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.ui.viewholder.FormViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter2 extends RecyclerView.Adapter {

    /**
     * Starts empty so getItemCount is zero before any data arrives. setArticles keeps the caller's
     * list reference.
     */
    private List<ArticleBean> articles = new ArrayList<>();
    private ArticleListener listener;


    public void setArticles(List<ArticleBean> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    public FormViewHolder createArticleViewHolder(ViewGroup parent, int viewType) {
        return new FormViewHolder(parent, listener);
    }

    public void bindArticleViewHolder(FormViewHolder holder, int position) {
        ArticleBean article = articles.get(position);
        // A null entry is skipped, so a reused holder keeps showing whatever it was last bound to.
        if (article != null) {
            holder.bindForm(article);
        }
    }


    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArticleViewHolder((FormViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleViewHolder(parent, viewType);
    }

    public void setListener(ArticleListener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks travel into every FormViewHolder through createArticleViewHolder.
     */
    public interface ArticleListener {
        void onItemClick(int position);
        void onTagClick(String EventID);
        void onTextClick(String userID);
    }
}
