/*
 * Shows a list of audio columns, one row per bean, each with a cover image, a name, a highlighted
 * item count and a shortened creation time. onCreateViewHolder inflates the row layout.
 * onBindViewHolder hands the bean to the holder's bindData and attaches a click handler, which
 * reports the row's position to the listener registered through setListener. The list passed to
 * the constructor is stored as is and never copied, so rows follow that list's contents after a
 * notify.
 */
package com.ixletia.ui.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.AudioColumnListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import ui.widget.FrescoImageLoader;
import utils.SpanTextUtils;

public class AudioColumnAdapter extends RecyclerView.Adapter<AudioColumnAdapter.AudioColumnViewHolder> {

    /**
     * The constructor replaces this initial empty list with the caller's, which may be null;
     * getItemCount then reports zero rows.
     */
    private List<AudioColumnListBean.DataBean> audioColumns = new ArrayList<>();
    private OnItemClickListener listener;

    public AudioColumnAdapter(List<AudioColumnListBean.DataBean> list) {
        audioColumns = list;
    }

    @Override
    public AudioColumnViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AudioColumnViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_column, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final AudioColumnViewHolder audioColumnViewHolder, int i) {
        audioColumnViewHolder.bindData(audioColumns.get(i), i);
        // The listener is read at click time, not at bind time, so setListener can be called after
        // rows exist. getAdapterPosition gives the row's current position rather than the bound i,
        // which can be stale after inserts or removals.
        audioColumnViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(audioColumnViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioColumns == null ? 0 : audioColumns.size();
    }

    public class AudioColumnViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout itemLayout;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        SimpleDraweeView imageView;
        TextView lineView;

        public AudioColumnViewHolder(View view) {
            super(view);
            itemLayout = (ConstraintLayout) view.findViewById(R.id.itemView);
            titleView = (TextView) view.findViewById(R.id.title);
            contentView = (TextView) view.findViewById(R.id.content);
            timeView = (TextView) view.findViewById(R.id.time);
            imageView = (SimpleDraweeView) view.findViewById(R.id.item_img);
            lineView = (TextView) view.findViewById(R.id.audio_column_line);
        }

        private void bindData(AudioColumnListBean.DataBean data, int position) {
            SpanTextUtils.setHighlightText("音频数\r\r", data.getCount() + "",
                    13, 13, R.color.new_dynamic_time_color, R.color.red_bg, contentView, itemLayout.getContext(), false);
            titleView.setText(data.getName());
            // Only strings of at least 10 characters are shown: each hyphen becomes a dot and the
            // first 10 characters are kept. Shorter values leave the time view as it was.
            if (data.getCreateTime().length() >= 10) {
                timeView.setText(data.getCreateTime().replace("-", ".").substring(0, 10));
            }
            FrescoImageLoader.loadImage(data.getCoverImage(), imageView);
            // The separator line is hidden on the last row only; it is set both ways because
            // holders are recycled between rows.
            if (position == audioColumns.size() - 1) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
