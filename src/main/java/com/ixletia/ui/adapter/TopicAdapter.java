/*
 * Shows RecommendTopic entries in a RecyclerView using one of three category holders. The holder
 * kind is chosen from how many topics there are, not from the row, so every row in one list uses
 * the same kind. onBindViewHolder then dispatches on the holder's class to bind a topic.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.listener.KeyValueListener;
import com.ixletia.ui.viewholder.CategoryColumnViewHolder;
import com.ixletia.ui.viewholder.CategoryMoreViewHolder;
import com.ixletia.ui.viewholder.CategorySecondViewHolder;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RecommendTopic> topics;
    KeyValueListener listener;

  public void setListener(KeyValueListener listener) {
    this.listener = listener;
  }


  public void setTopics(ArrayList<RecommendTopic> topics) {
    this.topics = topics;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    switch (viewType) {
      case 1:
        viewHolder = new CategoryColumnViewHolder(parent, listener);
        break;
      case 2:
        viewHolder = new CategorySecondViewHolder(parent, listener);
        break;
      case 3:
        viewHolder = new CategoryMoreViewHolder(parent, listener);
        break;
      // Any other view type falls back to the same holder as type 3.
      default:
        viewHolder = new CategoryMoreViewHolder(parent, listener);
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Type 1 is only chosen when there is exactly one topic, so this row is at position 0 and
    // get(0) matches it.
    if (holder instanceof CategoryColumnViewHolder) {
      ((CategoryColumnViewHolder) holder).bindTopic(topics.get(0));
    } else if (holder instanceof CategorySecondViewHolder) {
      ((CategorySecondViewHolder) holder).bindTopic(topics.get(position));
    } else if (holder instanceof CategoryMoreViewHolder) {
      ((CategoryMoreViewHolder) holder).bindTopic(topics.get(position));
    }
  }

  @Override
  public int getItemCount() {
    if (topics != null) {
      return topics.size();
    }
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Only the size matters: one topic gives 1, two give 2 and three or more give 3. Zero topics
    // or a null list also give 3, though then no rows exist to use it.
    if (topics != null) {
      if (topics.size() == 1) {
        return 1;
      }
      if (topics.size() == 2) {
        return 2;
      }
      if (topics.size() >= 3) {
        return 3;
      }

    }
    return 3;
  }
}
