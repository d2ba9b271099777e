/*
 * Hosts a vertical list of RecommendItem rows inside a single outer row. The constructor builds
 * the layout manager and RecommendItemAdapter and hands the listener to the adapter, so taps
 * inside the rows reach it. bindItems only replaces the adapter's data.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.RecommendItem;
import com.ixletia.ui.adapter.RecommendItemAdapter;
import com.ixletia.ui.listener.KeyValueListener;

import java.util.ArrayList;

public class CompanyRecommendViewHolder3 extends RecyclerView.ViewHolder {
    private RecyclerView topicList;
    LinearLayoutManager layoutManager;
    RecommendItemAdapter adapter;

    public CompanyRecommendViewHolder3(ViewGroup parent, KeyValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_company_recommend, parent, false));
        topicList = (RecyclerView) itemView.findViewById(R.id.rv_company_recommend);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicList.setLayoutManager(layoutManager);
        adapter = new RecommendItemAdapter();
        adapter.setListener(listener);
        topicList.setAdapter(adapter);
    }

    /**
     * The list goes to the adapter unchanged; null or empty input is left to the adapter, and this
     * holder never hides itself.
     */
    public void bindItems(ArrayList<RecommendItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
