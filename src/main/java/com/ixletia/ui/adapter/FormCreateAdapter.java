/*
 * Drives a form-building list in which each FormCreatePageBean picks its row kind through
 * getPageType. Type 22 gives a CreateBottomViewHolder add row; 11 or any other value gives a
 * FormCreateViewHolder editor. The FormCreateListener is handed to holders as they are created, so
 * it must be set before the list first lays out. Binding stores an empty FormCreateDataBean on any
 * page that lacks one, so the page list is changed in place as rows appear.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.FormCreateDataBean;
import com.ixletia.bean.forum.FormCreatePageBean;
import com.ixletia.ui.viewholder.BaseViewHolder;
import com.ixletia.ui.viewholder.CreateBottomViewHolder;
import com.ixletia.ui.viewholder.FormCreateViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FormCreateAdapter extends RecyclerView.Adapter {

    private List<FormCreatePageBean> pages = new ArrayList<>();
    private FormCreateListener listener;

    public void setPages(List<FormCreatePageBean> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    public BaseViewHolder createPageViewHolder(ViewGroup parent, int viewType) {

        // Unknown types fall back to the editor row, so a page type such as 0 still yields an
        // editable item.
        switch (viewType) {
            case 11:
                return new FormCreateViewHolder(parent, listener);
            case 22:
                return new CreateBottomViewHolder(parent, listener);
            default:
                return new FormCreateViewHolder(parent, listener);
        }

    }

    public void bindPageViewHolder(BaseViewHolder holder, int position) {
        FormCreatePageBean page = pages.get(position);
        if (holder instanceof FormCreateViewHolder) {
            // Editor holders are marked non-recyclable, so RecyclerView does not put them back in
            // its pool for reuse at other positions.
            holder.setIsRecyclable(false);
            // The new bean is stored on the page itself, so later binds and readers of the page
            // list see the same object that bindData received.
            if (page.getItemBean() == null) {
                page.setItemBean(new FormCreateDataBean());
            }
            ((FormCreateViewHolder) holder).bindData(page.getItemBean(), position);
        } else if (holder instanceof CreateBottomViewHolder) {
            ((CreateBottomViewHolder) holder).bindAddItem();
        }
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value goes straight to createPageViewHolder as viewType; only 22 produces the add
        // row.
        return pages.get(position).getPageType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPageViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }

    public void setListener(FormCreateListener listener) {
        this.listener = listener;
    }

    /**
     * FormImgAdapter also uses this type for its image cells.
     */
    public interface FormCreateListener {
        void onAddClick();
        void onItemMoved(int fromPosition, int toPosition);
        void onPositionClick(int position);

    }
}
