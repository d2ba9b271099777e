/*
 * Builds a vertical list whose rows are either a line row (type 1) or a three-column grid of
 * XiRightBean items (type 2 or any other value), as given by each bean's page type. Each grid row
 * hosts its own nested RecyclerView backed by an XiRightAdapter2. That inner adapter receives this
 * adapter's OnItemClickListener, so clicks on grid items reach the one listener set here.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.XiRightBean;
import com.ixletia.ui.viewholder.BaseViewHolder;

import java.util.List;

public class XiRightAdapter extends RecyclerView.Adapter {
    List<XiRightBean> items;

    private OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Stores the list without notifying. A null list gives a count of zero.
     */
    public void setItems(List<XiRightBean> items) {
        this.items = items;
    }

    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type 1 makes a line row, and every other value makes a grid row.
            case 1:
                return new LineViewHolder(parent);
            case 2:
                return new ListViewHolder(parent);
            default:
                return new ListViewHolder(parent);

        }
    }

    /**
     * The holder class decides what is bound. A line row takes no data.
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ListViewHolder) {
            ((ListViewHolder) holder).bind(items.get(position).getItemBeanList());
        } else if (holder instanceof LineViewHolder) {
            ((LineViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).getPageType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ListViewHolder extends BaseViewHolder {
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        XiRightAdapter2 adapter;

        public ListViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview, parent, false));
            // The grid is set up once per holder with 3 columns, so a list of 7 items fills 3
            // rows.
            GridLayoutManager manager = new GridLayoutManager(parent.getContext(), 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
        }

        public void bind(List<XiRightBean.ItemBean> list) {
            // A fresh inner adapter is made on every bind and carries the listener current at that
            // moment, so the listener must be set before rows are bound for grid clicks to reach
            // it.
            adapter = new XiRightAdapter2();
            adapter.setItemClickListener(listener);
            recyclerView.setAdapter(adapter);
            // Nested scrolling is turned off so the inner grid does not scroll on its own inside
            // the outer list.
            recyclerView.setNestedScrollingEnabled(false);
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    public class LineViewHolder extends BaseViewHolder {
        public LineViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xi_right_line, parent, false));
        }

        /**
         * The line row has nothing to bind.
         */
        public void bind() {

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isAdd);
    }
}
