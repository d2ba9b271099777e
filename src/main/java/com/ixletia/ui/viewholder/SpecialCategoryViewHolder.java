/*
 * Shows a special-topic category as a short nested list, with a "more" row that opens the full
 * list in SpecialTopicActivity. bind() keeps the full list in topicAction. When the list is longer
 * than three, bind() gives the adapter only the first three in displayedItems and shows the more
 * row. A tap on the more row records an analytics event with the current user's uid, then starts
 * the activity with the full list as the "topic_action" extra.
 */
package com.ixletia.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.ui.adapter.ObjectAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.main.SpecialTopicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpecialCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    Context context;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    RelativeLayout moreLayout;
    ObjectAdapter adapter;
    /**
     * The full list from the last non-null bind(); this is what the more row sends on.
     */
    ArrayList<Object> topicAction;
    /**
     * The same list object is handed to the adapter on every bind(), so clearing and refilling it
     * here changes what the adapter holds.
     */
    ArrayList<Object> displayedItems = new ArrayList<Object>();
    /**
     * Made on the first tap and reused on later taps, with its class and extra set again each
     * time.
     */
    Intent intent;

    public SpecialCategoryViewHolder(ViewGroup parent, SelectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_special_category, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
        moreLayout.setOnClickListener(this);
        moreLayout.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        context = parent.getContext();
        adapter = new ObjectAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(selectListener);
    }

    /**
     * A null list is ignored, so the row keeps what it showed before. Example: five items show
     * items 0–2 and the more row, while three or fewer show them all and hide it.
     */
    public void bind(ArrayList<Object> items) {
        if (items != null) {
            topicAction = items;
            if (items.size() > 3) {
                if (displayedItems != null && displayedItems.size() > 0)
                    displayedItems.clear();
                displayedItems.add(items.get(0));
                displayedItems.add(items.get(1));
                displayedItems.add(items.get(2));
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                if (displayedItems != null && displayedItems.size() > 0)
                    displayedItems.clear();
                displayedItems.addAll(items);
                moreLayout.setVisibility(View.GONE);
            }
            adapter.setItems(displayedItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("uid", UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(v.getContext(), "specialMore_click", valueMap);
            if (intent == null)
                intent = new Intent();
            intent.setClass(context, SpecialTopicActivity.class);
            // The ArrayList is passed as a Serializable extra, so its elements must also be
            // serializable for the intent to be written.
            intent.putExtra("topic_action", topicAction);
            context.startActivity(intent);
        }
    }
}
