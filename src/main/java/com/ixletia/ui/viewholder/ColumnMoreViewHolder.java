/*
 * Shows a horizontal strip of topics inside one list row. The topics are decoded from the JSON
 * content of the first RecommendItem passed in. The constructor wires the layout manager and a
 * TopicAdapter carrying the listener once. After that, each bindItems call only swaps the
 * adapter's data and refreshes it. With no items the row is hidden and the adapter emptied.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.RecommendItem;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.adapter.TopicAdapter;
import com.ixletia.ui.listener.KeyValueListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ColumnMoreViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView topicList;
    LinearLayoutManager layoutManager;
    TopicAdapter adapter;

    public ColumnMoreViewHolder(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_column_more, parent, false));
        topicList = (RecyclerView) itemView.findViewById(R.id.rv_column_more);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicList.setLayoutManager(layoutManager);
        adapter = new TopicAdapter();
        adapter.setListener(listener);
        topicList.setAdapter(adapter);
    }

    public void bindItems(ArrayList<RecommendItem> items) {
        // Clears the adapter before hiding, so a recycled holder does not keep the previous
        // strip's topics; the cast fixes which setTopics signature the null argument matches.
        if (items == null || items.size() == 0) {
            adapter.setTopics((ArrayList<RecommendTopic>) null);
            adapter.notifyDataSetChanged();
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            // Only the content of item 0 is decoded; any further items are ignored. Gson returns
            // null for null or empty content, hence the null check, and throws on malformed JSON.
            ArrayList<RecommendTopic> topics = VolleyManager.sGson.fromJson(items.get(0).getContent(), new TypeToken<ArrayList<RecommendTopic>>
                    () {
            }.getType());
            if (topics != null) {
                // Every decoded topic is tagged "category", overwriting any type from the JSON,
                // before the adapter sees it.
                for (RecommendTopic topic : topics) {
                    topic.type = "category";
                }
            }
            adapter.setTopics(topics);
            adapter.notifyDataSetChanged();
        }
    }
}
