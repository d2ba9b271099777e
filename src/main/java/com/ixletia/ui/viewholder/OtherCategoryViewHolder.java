/*
 * Row holding a nested three-column vertical grid of study centre topics with a divider line. The
 * grid, its divider and its adapter are built once in the constructor, and the caller's listener
 * is handed to that adapter. setTopics then swaps the data in.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.ui.adapter.StudyCenterTopicAdapter;
import com.ixletia.ui.listener.SelectListener;

import java.util.ArrayList;

import ui.widget.DividerDecoration;

public class OtherCategoryViewHolder extends RecyclerView.ViewHolder {

    RecyclerView otherList;

    GridLayoutManager layoutManager;

    StudyCenterTopicAdapter topicAdapter;

    View lineView;

    public OtherCategoryViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_other_category, parent, false));
        otherList = (RecyclerView) itemView.findViewById(R.id.list_other);
        lineView = itemView.findViewById(R.id.view_line);
        layoutManager = new GridLayoutManager(parent.getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        otherList.setLayoutManager(layoutManager);
        otherList.addItemDecoration(new DividerDecoration());
        topicAdapter = new StudyCenterTopicAdapter();
        otherList.setAdapter(topicAdapter);
        topicAdapter.setListener(listener);
    }

    /**
     * Non-null topics replace the adapter's data and show the divider line.
     */
    public void setTopics(ArrayList<StudyCenterTopic> topics) {
        if (topics != null) {
            topicAdapter.setTopics(topics);
            topicAdapter.notifyDataSetChanged();
            lineView.setVisibility(View.VISIBLE);
        } else {
            // Null only hides the line; the adapter keeps the topics it last had.
            lineView.setVisibility(View.GONE);
        }
    }
}
