/*
 * Shows a mixed list of category entries in a RecyclerView and picks a row layout from each item's
 * runtime class. getItemViewType maps SpecialCategory to 1 and OtherCategory to 2.
 * onCreateViewHolder turns those codes into the matching holder, and onBindViewHolder casts the
 * item back after checking which holder it received, so all three methods must agree on the codes.
 * The items and the listener should be set before rows are created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.OtherCategory;
import com.ixletia.bean.SpecialCategory;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.OtherCategoryViewHolder;
import com.ixletia.ui.viewholder.SpecialCategoryViewHolder;

import java.util.ArrayList;

/**
 * 专题目录Adpater
 *
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds objects of different classes; setItems keeps the caller's list itself, and nothing
     * here notifies the RecyclerView when it changes.
     */
    ArrayList<Object> items;
    SelectListener clickListener;

    public CategoryAdapter(){
    }

    public void setClickListener(SelectListener clickListener){
        this.clickListener = clickListener;
    }

    public void setItems(ArrayList<Object> value) {
        this.items = value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case 1:
                return new SpecialCategoryViewHolder(parent, clickListener);
            case 2:
                return new OtherCategoryViewHolder(parent, clickListener);
        }
        // Code 0, for an item of neither class, lands here, and onBindViewHolder then leaves the
        // row unbound because neither instanceof check matches.
        return new EmptyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SpecialCategoryViewHolder){
            SpecialCategory category = (SpecialCategory)items.get(position);
            ((SpecialCategoryViewHolder)holder).bind(category.getArrayList());
        }else if(holder instanceof OtherCategoryViewHolder) {
            OtherCategory category = (OtherCategory) items.get(position);
            ((OtherCategoryViewHolder)holder).setTopics(category.getArrayList());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position){
        if(items.get(position) instanceof SpecialCategory){
            return 1;
        }else if(items.get(position) instanceof OtherCategory){
            return 2;
        }
        return 0;
    }
}
