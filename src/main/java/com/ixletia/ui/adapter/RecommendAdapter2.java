/*
 * Shows recommended items in PropagandaViewHolder rows. Each item's content is a JSON string,
 * parsed into a RecommendTopic at bind time with the shared Gson instance. The topic's
 * categoryType then decides its type before the holder draws it.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.RecommendItem;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.ui.listener.KeyValueListener;
import com.ixletia.ui.viewholder.PropagandaViewHolder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class RecommendAdapter2 extends RecyclerView.Adapter<PropagandaViewHolder> {

    private ArrayList<RecommendItem> items;
    KeyValueListener listener;

    public RecommendAdapter2() {

    }

    public void setListener(KeyValueListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<RecommendItem> items) {
        this.items = items;
    }

    @Override
    public PropagandaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PropagandaViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(PropagandaViewHolder holder, int i) {
        RecommendTopic topic = null;
        try {
            // Parsing runs on every bind, not once per item. Malformed JSON is only logged, and
            // the holder is then bound with null.
            topic = VolleyManager.sGson.fromJson(items.get(i).getContent(), RecommendTopic.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Category publicity is shown as an external link, and integratedMGMT uses its own name as
        // the type; other categories keep the type from the JSON.
        if (topic != null)
            if("publicity".equals(topic.categoryType))
                topic.type = "external_link";
            else if("integratedMGMT".equals(topic.categoryType))
                topic.type = "integratedMGMT";
        holder.bind(topic);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }
}
