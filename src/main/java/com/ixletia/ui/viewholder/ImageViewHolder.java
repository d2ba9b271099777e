/*
 * Shows one image from a URL list in a cell, and when tapped passes the cell's index and the whole
 * list to BatchListener.onIdsSelected. bind stores both the index and the list so that onClick can
 * report them later.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.ui.listener.BatchListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ui.widget.FrescoImageLoader;

public class ImageViewHolder extends BaseViewHolder implements View.OnClickListener{
    BatchListener listener;
    ArrayList<String> imageUrls;
    private int position;
    private SimpleDraweeView imageView;

    public ImageViewHolder(ViewGroup parent, BatchListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_event_image, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
    }

    @Override
    public void onClick(View v) {
        // The size check guards the tap: with position 2 and a list of two URLs, nothing is
        // reported.
        if(v == itemView && imageUrls != null && imageUrls.size() > position && listener != null){
            listener.onIdsSelected(position, imageUrls);
        }
    }

    public void bind(int position, ArrayList<String> imageUrls){
        this.position = position;
        this.imageUrls = imageUrls;
        // An out-of-range position or null list loads nothing, so the view keeps whatever image it
        // last showed.
        if(this.imageUrls != null && this.imageUrls.size() > this.position){
            FrescoImageLoader.loadImage(this.imageUrls.get(this.position), imageView);
        }
    }
}
