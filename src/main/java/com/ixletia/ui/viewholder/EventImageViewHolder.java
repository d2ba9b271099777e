/*
 * Displays one image out of a list of URLs and reports taps on it. Each constructor sets one of
 * the two listener types and leaves the other null. bind stores the position and the whole URL
 * list, then loads the URL at that position through FrescoImageLoader. onClick hands the same
 * position and list back to whichever listener is set.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.ui.adapter.GroupEventAdapter.GroupEventListener;
import com.ixletia.ui.listener.GroupActivityActionListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ui.widget.FrescoImageLoader;

public class EventImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView imageView;
    /**
     * Index into imageUrls, set by bind and read again in onClick.
     */
    private int position;
    GroupEventListener eventListener;
    GroupActivityActionListener imageListener;
    ArrayList<String> imageUrls;

    public EventImageViewHolder(ViewGroup parent, GroupEventListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_event_image, parent, false));
        eventListener = listener;

        itemView.setOnClickListener(this);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
    }

    public EventImageViewHolder(ViewGroup parent, GroupActivityActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_event_image, parent, false));
        imageListener = listener;

        itemView.setOnClickListener(this);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
    }

    @Override
    public void onClick(View view) {
        // The range check means that with a list of 3 URLs and position 3, the tap is ignored
        // instead of reaching a listener.
        if (view == itemView && imageUrls != null && imageUrls.size() > position) {
            // Only one of the two listeners is non-null, depending on which constructor built the
            // holder, so exactly one branch can fire.
            if (imageListener != null) {
                imageListener.onMembersSelected(position, imageUrls);
            } else if (eventListener != null) {
                eventListener.onImageClick(position, imageUrls);
            }
        }
    }

    public void bind(int position, ArrayList<String> imageUrls) {
        this.position = position;
        this.imageUrls = imageUrls;
        // A null list or an out-of-range position loads nothing, and the view keeps whatever image
        // it already had.
        if (imageUrls != null && imageUrls.size() > this.position) {
            FrescoImageLoader.loadImage(imageUrls.get(this.position), imageView);
        }
    }
}
