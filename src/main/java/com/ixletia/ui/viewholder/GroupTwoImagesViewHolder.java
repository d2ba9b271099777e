/*
 * Extends GroupEventViewHolder for events shown with up to two image thumbnails. bind runs the
 * parent's binding and keeps the event in event2 for later taps. It then loads the first one or
 * two URLs through FrescoImageLoader and gives the image area a gray background for forwarded
 * events. A tap on either thumbnail, after the parent's own click handling, passes that
 * thumbnail's index and the full image list to the inherited listener.
 */
package com.ixletia.ui.viewholder;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletia.R;
import com.ixletia.bean.GroupEvent;
import com.ixletia.ui.adapter.GroupEventAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class GroupTwoImagesViewHolder extends GroupEventViewHolder {
    /**
     * The event from the last bind, read by onClick. It is null before the first bind or after
     * binding null.
     */
    GroupEvent event2;

    private LinearLayout container;
    private SimpleDraweeView image0, image1;

    public GroupTwoImagesViewHolder(@LayoutRes int layoutResID, ViewGroup parent,
                                    GroupEventAdapter.GroupEventListener listener, boolean isOrganization) {
        super(layoutResID, parent, listener, isOrganization);
        container = (LinearLayout) itemView.findViewById(R.id.ll_image);
        image0 = (SimpleDraweeView) itemView.findViewById(R.id.info_image0);
        image1 = (SimpleDraweeView) itemView.findViewById(R.id.info_image1);
        image0.setOnClickListener(this);
        image1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The checks match bind: the second thumbnail only reports a tap when at least two URLs
        // exist, which is the only case in which it is visible.
        if (v == image0) {
            if (event2 == null || event2.getImage() == null)
                return;
            if (listener != null) {
                listener.onImageClick(0, event2.getImage());
            }
        } else if (v == image1) {
            if (event2 == null || event2.getImage() == null || event2.getImage().size() < 2)
                return;
            if (listener != null) {
                listener.onImageClick(1, event2.getImage());
            }
        }
    }

    @Override
    public void bind(GroupEvent groupEvent) {
        super.bind(groupEvent);
        event2 = groupEvent;

        if (groupEvent != null && groupEvent.getImage() != null && !groupEvent.getImage().isEmpty()) {
            if (groupEvent.getIsForward() == 1) {
                container.setBackgroundColor(getColor(R.color.bg_gray));
            } else {
                container.setBackgroundColor(getColor(R.color.white));
            }
            // Only the first two URLs are shown. With three images, image0 and image1 display
            // indexes 0 and 1 and the third is not displayed, although onImageClick still receives
            // the whole list.
            FrescoImageLoader.loadImage(groupEvent.getImage().get(0), image0);
            image0.setVisibility(View.VISIBLE);
            if (groupEvent.getImage().size() >= 2) {
                FrescoImageLoader.loadImage(groupEvent.getImage().get(1), image1);
                image1.setVisibility(View.VISIBLE);
            } else {
                // With exactly one image, the second slot is hidden so a reused row does not keep
                // an old picture there.
                image1.setVisibility(View.GONE);
            }
        } else {
            // No images or a null event: both slots are hidden and the background goes back to
            // white.
            image0.setVisibility(View.GONE);
            image1.setVisibility(View.GONE);
            container.setBackgroundColor(getColor(R.color.white));
        }
    }
}
