/*
 * Lists form images in FormImageViewHolder cells, all bound with one shared displayMode.
 * setListenerAndMode should run before rows are created, because each holder takes the listener
 * when it is built. The mode, by contrast, is read at every bind. setImages replaces the list and
 * redraws.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.FormImgBean;
import com.ixletia.ui.viewholder.FormImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FormImgAdapter extends RecyclerView.Adapter {

    private List<FormImgBean> images = new ArrayList<>();
    /**
     * Stays 0 until setListenerAndMode is called; it is passed unchanged to bindImage for every
     * row.
     */
    private int displayMode = 0;
    private FormCreateAdapter.FormCreateListener listener;

    public void setListenerAndMode(FormCreateAdapter.FormCreateListener listener, int mode) {
        this.listener = listener;
        // Changing the mode does not notify the list, so rows already on screen keep the old mode
        // until they are rebound.
        this.displayMode = mode;
    }

    public void setImages(List<FormImgBean> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public FormImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        return new FormImageViewHolder(parent, listener);
    }

    public void bindImageViewHolder(FormImageViewHolder holder, int position) {
        // Uses the current displayMode, so a rebind after setListenerAndMode applies the new mode.
        holder.bindImage(images.get(position), displayMode);
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((FormImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }
}
