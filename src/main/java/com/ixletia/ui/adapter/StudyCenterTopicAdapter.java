/*
 * Lists study centre topics in OtherTopicViewHolder rows, and each holder receives the selection
 * listener when it is created. setTopics stores the list without notifying, so the caller must
 * refresh the view; a null list yields no rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.OtherTopicViewHolder;

import java.util.ArrayList;

public class StudyCenterTopicAdapter extends RecyclerView.Adapter<OtherTopicViewHolder> {

    ArrayList<StudyCenterTopic> topics;
    SelectListener listener;

    public StudyCenterTopicAdapter() {

    }

    public void setTopics(ArrayList<StudyCenterTopic> topics) {
        this.topics = topics;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public OtherTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OtherTopicViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(OtherTopicViewHolder holder, int i) {
        // Positions beyond the current list are skipped, leaving that holder as it was previously
        // bound.
        if (i < topics.size())
            holder.bind(topics.get(i));
    }

    @Override
    public int getItemCount() {
        if (topics != null)
            return topics.size();
        return 0;
    }
}
