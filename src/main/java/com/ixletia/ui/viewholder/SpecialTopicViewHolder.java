/*
 * Shows the cover of one topic, which may be either a StudyCenterTopic or a DBCCategory, and
 * reports a tap on the cover to a SelectListener. bind() and onClick both check the runtime type
 * of the stored object and handle only those two classes.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.DBCCategory;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class SpecialTopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    SimpleDraweeView coverView;
    SelectListener listener;
    /**
     * Kept as Object so that either topic class can be bound.
     */
    Object topic;

    public SpecialTopicViewHolder(ViewGroup parent, SelectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_special_topic, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic);
        coverView.setOnClickListener(this);
        this.listener = selectListener;
    }

    /**
     * For null or for any other type, no image is loaded, so the cover keeps whatever it last
     * showed.
     */
    public void bind(Object topic) {
        this.topic = topic;
        if (topic != null) {
            if(topic instanceof StudyCenterTopic) {
                FrescoImageLoader.loadImage(((StudyCenterTopic) topic).coverImage, coverView);
            }else if(topic instanceof DBCCategory){
                FrescoImageLoader.loadImage(((DBCCategory)topic).getCoverImage(), coverView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The object is cast back to its own class before it is passed on. A null topic, or one of
        // another type, sends no callback.
        if (v == coverView) {
            if (listener != null) {
                if(topic instanceof StudyCenterTopic) {
                    StudyCenterTopic _topic = (StudyCenterTopic)topic;
                    listener.onSelect(_topic);
                }else if(topic instanceof DBCCategory){
                    DBCCategory category = (DBCCategory)topic;
                    listener.onSelect(category);
                }
            }
        }
    }

}
