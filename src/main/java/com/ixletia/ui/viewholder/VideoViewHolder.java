/*
 * Shows a video entry with a cover, a title, the publish time, the duration and a highlighted
 * video count. A tap on the item sends the bound VideoContent to a KeyObjectListener under the key
 * "video". bind() covers two cases. A null entry hides the whole item and clears every child.
 * Otherwise it shows the item and chooses which optional labels appear from which fields are
 * present.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.VideoContent;
import com.ixletia.ui.listener.KeyObjectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;
import utils.SpanTextUtils;

public class VideoViewHolder extends BaseViewHolder implements View.OnClickListener {
    public TextView titleView;
    public TextView durationView;
    public TextView numberView;
    public TextView timeView;
    private SimpleDraweeView coverView;
    KeyObjectListener listener;
    VideoContent video;


    public VideoViewHolder(ViewGroup parent, KeyObjectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_video, parent, false));
        this.listener = selectListener;
        titleView = (TextView) itemView.findViewById(R.id.item_video_title);
        durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        numberView = (TextView) itemView.findViewById(R.id.video_number);
        timeView = (TextView) itemView.findViewById(R.id.video_time);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.item_video_iv);
        itemView.setOnClickListener(this);
    }

    /**
     * hideRunVideo is accepted but not read here.
     */
    public void bind(VideoContent content, boolean hideRunVideo) {
        this.video = content;
        // The children are cleared and hidden as well as the item, so a later non-null bind starts
        // from a known state.
        if (video == null) {
            itemView.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
            timeView.setText("");
            timeView.setVisibility(View.GONE);
            durationView.setText("");
            durationView.setVisibility(View.GONE);
            numberView.setVisibility(View.GONE);
            FrescoImageLoader.loadImage("", coverView);
        } else {
            itemView.setVisibility(View.VISIBLE);
            // SpanTextUtils writes the count into numberView with highlight sizes and colours. The
            // next line still hides the view when the count is 0.
            SpanTextUtils.setHighlightText("视频数\r\r", "" + video.getVideoCount(), 13, 15, R.color.video_list_size, R.color.red_bg, numberView, itemView.getContext(), false);
            numberView.setVisibility(video.getVideoCount() > 0 ? View.VISIBLE : View.GONE);

            if (!TextUtils.isEmpty(video.getDuration())) {
                durationView.setText(video.getDuration());
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setText("");
                durationView.setVisibility(View.GONE);
            }

            // The running title takes priority; the name is used only when the running title is
            // empty.
            if (!TextUtils.isEmpty(video.getRunningTitle())) {
                titleView.setText(video.getRunningTitle());
            } else {
                titleView.setText(video.getName());
            }
            titleView.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(video.getCoverImage(), coverView);
            coverView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(video.getPublishTime())) {
                timeView.setText(video.getPublishTime());
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // A tap on an item bound with null still calls the listener, passing null.
            if (listener != null)
                listener.onKeyValue("video", video);
        }
    }

}
