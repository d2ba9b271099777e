/*
 * Extends the activity card with up to two image previews taken from the first two entries of the
 * meeting's image list. bind shows or hides the previews. onClick first lets the parent handle its
 * buttons, then sends index 0 or 1 with the whole list to BatchListener.onIdsSelected.
 */
package com.ixletia.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletia.R;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.listener.BatchListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class TwoImageViewHolder extends ActivityViewHolder {
    private SimpleDraweeView imageView0;
    private SimpleDraweeView imageView1;
    private LinearLayout imageLayout;

    public TwoImageViewHolder(int layoutId, ViewGroup parent, int type, BatchListener listener) {
        super(layoutId, parent, type, listener);
        imageLayout = (LinearLayout) itemView.findViewById(R.id.ll_image);
        imageView0 = (SimpleDraweeView) itemView.findViewById(R.id.info_image0);
        imageView1 = (SimpleDraweeView) itemView.findViewById(R.id.info_image1);
        // The previews share the holder's click handler with the parent's four controls.
        imageView0.setOnClickListener(this);
        imageView1.setOnClickListener(this);
    }
    @Override
    public void onClick(View v){
        // The parent checks its four controls first; an image tap matches none of them, so only
        // the checks below act on it.
        super.onClick(v);
        if(v == imageView0){
            // The first preview needs a non-null meeting and image list. bind hides it when the
            // list is empty.
            if(meeting == null || meeting.getImages() == null){
                return;
            }
            if(listener != null) {
                listener.onIdsSelected(0, meeting.getImages());
            }
        }else if(v == imageView1){
            // The second preview needs at least two entries, which matches bind, since bind shows
            // it only then.
            if(meeting == null || meeting.getImages() == null || meeting.getImages().size() < 2){
                return;
            }
            if(listener != null) {
                listener.onIdsSelected(1, meeting.getImages());
            }
        }
    }

    @Override
    public void bind(GroupActivity data){
        super.bind(data);
        // Reads meeting from data again after super.bind; when data is null, the null meeting the
        // parent set stays.
        if(data != null) {
            meeting = (Meeting) data.getObject();
        }
        // A null meeting or a null or empty image list hides both previews and their container.
        // Example: one image shows only the first preview, and three images show the first two
        // while the rest are ignored.
        if (meeting == null || meeting.getImages() == null || meeting.getImages().isEmpty()) {
            imageView0.setVisibility(View.GONE);
            imageView1.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(meeting.getImages().get(0), imageView0);
            imageView0.setVisibility(View.VISIBLE);
            if (meeting.getImages().size() >= 2) {
                FrescoImageLoader.loadImage(meeting.getImages().get(1), imageView1);
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.GONE);
            }
        }
    }
}
