/*
 * Extends GroupEventViewHolder with a three-column grid of image URLs taken from a GroupEvent.
 * bind runs the parent's binding first. It then loads the event's image list into a
 * StringListAdapter and gives the image area a gray background for a forwarded event (isForward
 * equal to 1) and white otherwise. The same GroupEventListener passed to the parent is also given
 * to the image adapter.
 */
package com.ixletia.ui.viewholder;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletia.R;
import com.ixletia.bean.GroupEvent;
import com.ixletia.ui.adapter.GroupEventAdapter;
import com.ixletia.ui.adapter.StringListAdapter;

import java.util.ArrayList;

import ui.widget.WrappableGridLayoutManager;

public class GroupImagesViewHolder extends GroupEventViewHolder {
    private RecyclerView imageList;
    private LinearLayout container;
    StringListAdapter imageAdapter;

    public GroupImagesViewHolder(@LayoutRes int layoutResID, ViewGroup parent,
                                 GroupEventAdapter.GroupEventListener listener, boolean isOrganization) {
        super(layoutResID, parent, listener, isOrganization);
        container = (LinearLayout) itemView.findViewById(R.id.ll_image);
        imageList = (RecyclerView) itemView.findViewById(R.id.rv_image);
        // Three columns; for example, five images fill one full row and a second row of two.
        imageList.setLayoutManager(new WrappableGridLayoutManager(itemView.getContext(), 3));
        imageAdapter = new StringListAdapter();
        imageAdapter.setListener(listener);
        imageList.setAdapter(imageAdapter);
    }

    /**
     * Adds no handling of its own beyond the parent's.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void bind(GroupEvent groupEvent) {
        super.bind(groupEvent);
        if (groupEvent != null && groupEvent.getImage() != null && !groupEvent.getImage().isEmpty()) {
            if (groupEvent.getIsForward() == 1) {
                container.setBackgroundColor(getColor(R.color.bg_gray));
            } else {
                container.setBackgroundColor(getColor(R.color.white));
            }
            imageAdapter.setStrings(groupEvent.getImage());
            imageAdapter.notifyDataSetChanged();
        } else {
            // With no images or a null event, the list is set to null and the background reset to
            // white, so a reused row shows neither old images nor the forwarded tint. The cast
            // selects which setStrings overload receives the null.
            imageAdapter.setStrings((ArrayList<String>) null);
            imageAdapter.notifyDataSetChanged();
            container.setBackgroundColor(getColor(R.color.white));
        }
    }
}
