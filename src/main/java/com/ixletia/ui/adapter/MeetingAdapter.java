/*
 * Lists meetings, each wrapped in a GroupActivity whose getObject holds a Meeting, and picks the
 * row layout from how many images the meeting has. getItemViewType decides the type, and
 * createMeetingViewHolder builds an ImageGridViewHolder or a TwoImageViewHolder for it.
 * bindMeetingViewHolder binds the GroupActivity through their shared ActivityViewHolder type.
 * setData and appendData change the list without notifying the RecyclerView, so callers refresh it
 * themselves.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.listener.BatchListener;
import com.ixletia.ui.viewholder.ActivityViewHolder;
import com.ixletia.ui.viewholder.ImageGridViewHolder;
import com.ixletia.ui.viewholder.TwoImageViewHolder;

import java.util.ArrayList;

public class MeetingAdapter extends RecyclerView.Adapter {

    ArrayList<GroupActivity> meetings;
    int displayMode;
    BatchListener listener;

    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<GroupActivity> meetings, int displayMode) {
        this.meetings = meetings;
        this.displayMode = displayMode;
    }

    public ArrayList<GroupActivity> getMeetings() {
        return meetings;
    }

    /**
     * Starts an empty list if none is held. A null or empty batch leaves both the list and
     * displayMode as they were.
     */
    public void appendData(ArrayList<GroupActivity> meetings, int displayMode) {
        if (this.meetings == null) {
            this.meetings = new ArrayList<>();
        }
        if(meetings != null && !meetings.isEmpty()) {
            this.meetings.addAll(meetings);
            this.displayMode = displayMode;
        }

    }

    /**
     * View types returned by getItemViewType; typeText is also the fallback for any position that
     * cannot be read.
     */
    final int typeText = 1, typePics = 2;

    public ActivityViewHolder createMeetingViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typePics) {
            // Meetings with more than two images use the grid layout. displayMode and listener are
            // read at creation, so holders already built keep the values they had then.
            return new ImageGridViewHolder(R.layout.item_meeting, parent, displayMode, listener);
        } else {
            // Every type other than typePics, including typeText, gets the two-image layout.
            return new TwoImageViewHolder(R.layout.item_meeting_pic_two, parent, displayMode, listener);
        }
    }

    public void bindMeetingViewHolder(ActivityViewHolder holder, int position) {
        if (position < meetings.size()) {
            holder.bind(meetings.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (meetings != null) {
            return meetings.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMeetingViewHolder((ActivityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMeetingViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list, or an out-of-range position, falls back to typeText without
        // touching the list.
        if (meetings == null || meetings.isEmpty() || position >= meetings.size()) {
            return typeText;
        }
        // The cast requires every GroupActivity in this adapter to wrap a Meeting.
        Meeting meeting = (Meeting) meetings.get(position).getObject();
        // Three or more images choose the grid: 3 images give typePics, while 0, 2 or a missing
        // image list give typeText.
        if (meeting == null || meeting.getImages() == null || meeting.getImages().size() <= 2) {
            return typeText;
        }
        return typePics;
    }
}
