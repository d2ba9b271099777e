/*
 * Shows a Column as a title above a horizontal list of its categories, drawn by CategoryAdapter2
 * with the given listener. A "more" control opens ColumnActivity with the column as an extra.
 * bindColumn stores the column that onClick later sends. The title and the "more" control are
 * shown or hidden on each bind from the column's name and category count.
 */
package com.ixletia.ui.viewholder;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.Column;
import com.ixletia.ui.adapter.CategoryAdapter2;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.main.ColumnActivity;

import ui.widget.AutoLinearLayoutManager;

public class ColumnViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView title;
    private LinearLayout moreLayout;
    private Column column;
    private Intent intent;
    private CategoryAdapter2 adapter;
    private RecyclerView topicList;

    public ColumnViewHolder2(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column, parent, false));
        title = (TextView) itemView.findViewById(R.id.tv_title);
        moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_more);
        topicList = (RecyclerView) itemView.findViewById(R.id.topiclist);
        AutoLinearLayoutManager manager = new AutoLinearLayoutManager(itemView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicList.setLayoutManager(manager);
        adapter = new CategoryAdapter2();
        adapter.setListener(listener);
        topicList.setAdapter(adapter);
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            // The intent is created once per holder and reused; each click overwrites the same
            // extra key, so it always carries the latest bound column.
            if (intent == null) {
                intent = new Intent();
            }
            // putExtra accepts the Column only because it is Serializable or Parcelable; if no
            // column has been bound yet, the extra is null.
            intent.putExtra("action_column", column);
            intent.setClass(itemView.getContext(), ColumnActivity.class);
            itemView.getContext().startActivity(intent);
        }
    }

    public void bindColumn(Column c) {
        column = c;
        // A null column changes nothing, so a recycled holder keeps the title, "more" state and
        // categories of its previous column.
        if (column != null) {
            if (!TextUtils.isEmpty(column.name)) {
                title.setText(column.name);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setText("");
                title.setVisibility(View.GONE);
            }
            // "More" appears only above three categories: 4 shows it, 3 or a null list hides it.
            if (column.categories != null && column.categories.size() > 3) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            adapter.setCategories(column.categories);
            adapter.notifyDataSetChanged();
        }
    }
}
