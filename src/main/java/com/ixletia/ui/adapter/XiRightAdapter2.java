/*
 * Shows XiRightBean items as cards in a RecyclerView. Items marked top get a raised card with a
 * red background and white text, and the rest are flat cards with a light background. The holder
 * reads the adapter's listener at tap time and reports the position with the item's top flag.
 * setItems only replaces the list, so the caller must notify the adapter for rows to change.
 */
package com.ixletia.ui.adapter;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.XiRightBean;
import com.ixletia.ui.viewholder.BaseViewHolder;
import utils.DensityUtils;

import java.util.List;

public class XiRightAdapter2 extends RecyclerView.Adapter {

    List<XiRightBean.ItemBean> items;
    private XiRightAdapter.OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((XiRightViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setItems(List<XiRightBean.ItemBean> items) {
        this.items = items;
    }

    public XiRightViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new XiRightViewHolder(parent);
    }

    public void bindItemHolder(XiRightViewHolder holder, final int position) {
        // Positions past the end of the list are skipped.
        if (position < items.size()) {
            holder.bind(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setItemClickListener(XiRightAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class XiRightViewHolder extends BaseViewHolder {

        TextView contentView;
        CardView cardView;

        public XiRightViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xi_right, parent, false));
            contentView = (TextView) itemView.findViewById(R.id.item_content);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
        }

        public void bind(final XiRightBean.ItemBean item, final int position) {
            if (item != null) {
                contentView.setText(item.getContent());
                // Both branches set the background and text color and, on API 21 and up, the
                // elevation, so a recycled holder does not keep the other style.
                if (item.isTop()) {
                    // View elevation exists only from API 21, so on older devices the elevation is
                    // left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 4dp is converted to pixels for the current screen density.
                        cardView.setElevation(DensityUtils.dpToPx(itemView.getContext(), 4));
                    }
                    contentView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.shape_red_circle_bg));
                    contentView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                } else {
                    contentView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.shape_f6f6f6_circle_bg));
                    contentView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.xi_right_bottom_txt_color));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cardView.setElevation(0);
                    }
                }
            }

            // The listener is attached even for a null item, but the tap is then ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && item != null) {
                        itemClickListener.onItemClick(position, item.isTop());
                    }
                }
            });
        }
    }
}
