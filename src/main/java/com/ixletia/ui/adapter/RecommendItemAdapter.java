/*
 * Shows a mixed feed of RecommendItem entries in a RecyclerView. getItemViewType maps each item's
 * type string to a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * parses the item's JSON content into the bean that holder expects. Items whose type is missing or
 * not recognized get an EmptyViewHolder and are never bound.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.NewsInfo;
import com.ixletia.bean.RecommendItem;
import com.ixletia.ui.listener.KeyValueListener;
import com.ixletia.ui.viewholder.ArticleViewHolder5;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.NewsViewHolder;
import com.ixletia.ui.viewholder.NoticeViewHolder;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class RecommendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<RecommendItem> items;

  KeyValueListener listener;

  public void setListener(KeyValueListener listener) {
    this.listener = listener;
  }

  public void setItems(ArrayList<RecommendItem> items) {
    this.items = items;
  }

  @Override
  public int getItemViewType(int position) {
    // news maps to 8, article to 6 and notice to 7; a null item or an empty or unknown type falls
    // through to -1.
    if (items != null && items.get(position) != null && !TextUtils.isEmpty(items.get(position).getType())) {
      String type = items.get(position).getType();
      switch (type) {
        case "news":
          return 8;
        case "article":
          return 6;
        case "notice":
          return 7;
      }
    }
    return -1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    switch (viewType) {
      case 6:
        viewHolder = new ArticleViewHolder5(parent, listener);
        break;
      case 8:
        viewHolder = new NewsViewHolder(parent, listener);
        break;
      case 7:
        viewHolder = new NoticeViewHolder(parent, listener);
        break;
      // Covers -1 and any other value, so unrecognized items still get a holder.
      default:
        viewHolder = new EmptyViewHolder(parent);
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Each bind parses the item's content again with the shared Gson instance; parsed results are
    // not cached between binds.
    if (holder instanceof ArticleViewHolder5) {
      ArticleObj article = VolleyManager.sGson.fromJson(items.get(position).getContent(), ArticleObj.class);
      ((ArticleViewHolder5) holder).bind(article, position == getItemCount() - 1);
    } else if (holder instanceof NewsViewHolder) {
      // News and notice content both parse into NewsInfo, so they differ only in the holder that
      // renders them.
      NewsInfo news = VolleyManager.sGson.fromJson(items.get(position).getContent(), NewsInfo.class);
      ((NewsViewHolder) holder).bindNews(news, position == getItemCount() - 1);
    } else if(holder instanceof NoticeViewHolder) {
      NewsInfo news = VolleyManager.sGson.fromJson(items.get(position).getContent(), NewsInfo.class);
      ((NoticeViewHolder) holder).bindNotice(news, position == getItemCount() - 1);
    }
  }

  @Override
  public int getItemCount() {
    if (items != null) {
      return items.size();
    }
    return 0;
  }

}
