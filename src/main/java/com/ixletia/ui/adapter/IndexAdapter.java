/*
 * Shows a row of icons, one GroupViewHolder per integer in itemValues, and can show a red dot on
 * the item at index 5. setItems replaces the icons and the highlight flag without notifying the
 * view. Call setListener before holders are created, because each holder keeps the listener it was
 * built with.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.GroupActivityActionListener;
import com.ixletia.ui.viewholder.GroupViewHolder;

import java.util.ArrayList;

public class IndexAdapter extends RecyclerView.Adapter {

    GroupActivityActionListener listener;
    ArrayList<Integer> itemValues;

    private boolean highlightLast;
    public IndexAdapter(boolean highlightLast) {
        this.highlightLast=highlightLast;
        notifyDataSetChanged();
    }

    public void setListener(GroupActivityActionListener listener) {
        this.listener = listener;
    }

    /**
     * The second argument overwrites the flag given to the constructor, so the value from the
     * latest call decides the red dot.
     */
    public void setItems(ArrayList<Integer> itemIcons,boolean isShowTipIcon) {
        this.itemValues=itemIcons;
        this.highlightLast=isShowTipIcon;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupViewHolder) holder,position);
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(parent, listener);
    }

    public void bindHolder(GroupViewHolder viewHolder,int position) {
        // Positions past the list are left unbound. The red dot is cleared on every bind, so
        // recycled rows do not carry it over.
        if (position < itemValues.size()) {
            viewHolder.setGroupIcon(itemValues.get(position));
            // only the item at index 5 can show the red dot
            viewHolder.setRedDotVisible(position==5&&highlightLast);
        }
    }

    @Override
    public int getItemCount() {
        return itemValues != null ? itemValues.size() : 0;
    }

}
