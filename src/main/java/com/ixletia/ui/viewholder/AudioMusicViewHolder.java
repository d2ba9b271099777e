/*
 * Shows one audio entry as a cover, a title and a tab icon, and reports taps on the whole row to a
 * SelectListener with the entry last passed to bind. The mode given at construction fixes the tab
 * icon's visibility once, and in mode 2 each bind copies the entry's select flag into the icon's
 * selected state.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.AudioMusic;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

/**
 *
 *     有声书音频
 */
public class AudioMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Only 1 and 2 change the tab icon; any other mode leaves the visibility from the layout and
     * skips the selected-state update in bind.
     */
    int mode;
    SimpleDraweeView coverView;
    ImageView tabView;
    TextView titleView;
    AudioMusic music;
    SelectListener listener;

    public AudioMusicViewHolder(ViewGroup parent, int mode, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_music_play, parent, false));
        coverView = itemView.findViewById(R.id.draweeview_image);
        tabView = itemView.findViewById(R.id.iv_tab);
        titleView = itemView.findViewById(R.id.tv_name);
        this.mode = mode;
        this.listener = listener;
        itemView.setOnClickListener(this);
        if (mode == 1) {
            tabView.setVisibility(View.GONE);
        } else if (mode == 2) {
            tabView.setVisibility(View.VISIBLE);
        }
    }

    public void bind(AudioMusic music) {
        this.music = music;
        // A null entry changes no view, so the row keeps what it showed before, and a later tap
        // hands null to the listener.
        if (music != null) {
            // An empty cover URL leaves the image view untouched instead of clearing it.
            if (!TextUtils.isEmpty(music.getCoverImage())) {
                FrescoImageLoader.loadImage(music.getCoverImage(), coverView);
            }
            if (!TextUtils.isEmpty(music.getAudioTitle())) {
                titleView.setText(music.getAudioTitle());
            } else {
                titleView.setText("");
            }
            // The holder never flips the flag itself, so the icon only changes after the bean is
            // updated and the row is bound again.
            if (mode == 2) {
                if (music.isSelect()) {
                    tabView.setSelected(true);
                } else {
                    tabView.setSelected(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemView == v) {
            if (listener != null) {
                listener.onSelect(music);
            }
        }
    }
}
