/*
 * Shows a vote entry's title and time range from a GroupActivity whose payload is a
 * GroupVotedInfoJson.DataBean. A tap on the row opens GroupVotedDetailAct.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupVotedInfoJson;
import com.ixletia.ui.view.main.GroupVotedDetailAct;

public class GroupVotedViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView timeView;

    public GroupVotedViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_voted, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tv_voted_title);
        timeView = (TextView) itemView.findViewById(R.id.tv_voted_time);
    }

    public void bind(final GroupActivity groupActivity) {
        // The payload must be a GroupVotedInfoJson.DataBean; any other type makes this cast throw
        // ClassCastException.
        String title = ((GroupVotedInfoJson.DataBean) groupActivity.getObject()).getTitle();
        // The value is built as start + " ~ " + end. The separator is always present, so time is
        // never empty, and a null start or end appears as the text null.
        String time = ((GroupVotedInfoJson.DataBean)groupActivity.getObject()).getStartTime()+" ~ "+((GroupVotedInfoJson.DataBean)groupActivity.getObject()).getEndTime();

        // An empty title leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(time)) {
            timeView.setText(time);
        }

        // The listener is set again on each bind. The detail screen receives only the context,
        // with no data about this entry.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupVotedDetailAct.start(v.getContext());
            }
        });
    }
}
