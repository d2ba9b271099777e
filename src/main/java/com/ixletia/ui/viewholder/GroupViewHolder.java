/*
 * Shows one group icon with an optional red dot in a list and reports taps on the icon to a
 * GroupActivityActionListener. setGroupIcon stores a drawable resource ID that serves both as the
 * image and as the value passed to onIndexSelected, so a tap before it runs passes null.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletia.R;
import com.ixletia.ui.listener.GroupActivityActionListener;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    ImageView groupIcon;
    ImageView redDotView;
    GroupActivityActionListener listener;
    Integer groupId;

    public GroupViewHolder(ViewGroup parent, GroupActivityActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false));
        groupIcon = (ImageView) itemView.findViewById(R.id.iv_group);
        redDotView = (ImageView) itemView.findViewById(R.id.iv_red_group);
        this.listener = listener;
        groupIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        if(v == groupIcon && listener != null){
            listener.onIndexSelected(groupId);
        }
    }

    public void setGroupIcon(Integer groupId){
        this.groupId = groupId;
        // The same integer is the image resource, so callers must pass a drawable ID, not a list
        // position.
        groupIcon.setImageResource(this.groupId);
    }

    public void setRedDotVisible(boolean visible){
        // Hiding uses GONE, so the dot takes no layout space.
        redDotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
