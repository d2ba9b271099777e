/*
 * Shows one experience entry with its formatted creation time, title and content, and reports a
 * tap on the whole row to a SelectListener. The tap sends the entry from the most recent bind()
 * call, so the row must be bound before the user can tap it to get a useful value.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.SelectListener;

import greendao.robot.Experience;
import utils.TimeUtil;

public class ExperienceViewHolder3 extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private View rootView;
    SelectListener listener;
    /**
     * Set by bind() and sent unchanged on click; it stays null until the first bind().
     */
    private Experience experience;

    public ExperienceViewHolder3(ViewGroup parent, SelectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false));
        rootView = itemView;
        rootView.setOnClickListener(this);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        this.listener = selectListener;
    }

    @Override
    public void onClick(View v) {
        // Only the root view is registered for clicks; a missing listener makes the tap do
        // nothing.
        if (v == rootView) {
            if (listener != null)
                listener.onSelect(experience);
        }
    }


    /**
     * The experience must not be null, because its getters are called without a check. The
     * creation time goes through TimeUtil.formatDateMinute before it is displayed.
     */
    public void bind(Experience experience) {
        this.experience = experience;
        timeView.setText(TimeUtil.formatDateMinute(experience.getCreateTime()));
        titleView.setText(experience.getTitle());
        contentView.setText(experience.getContent());
    }
}
