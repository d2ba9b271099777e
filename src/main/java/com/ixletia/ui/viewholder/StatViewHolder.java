/*
 * Shows one statistics row with a name, a time figure and a progress figure, filled from a
 * mission, a test paper or a user statistics entry through one of three bind methods. Each bind
 * method first sets the divider indent from isAll and clears all three texts for a null object, so
 * the same holder can be bound again with any of the three.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupStatPaper;
import com.ixletia.bean.MemberMissionObj;
import com.ixletia.bean.UsersStatistics;
import com.ixletia.ui.listener.SelectListener;

import utils.TimeUtil;

public class StatViewHolder extends RecyclerView.ViewHolder {
    int type;
    private TextView timeView, progressView, nameView;
    private View lineView;
    SelectListener listener;

    public StatViewHolder(ViewGroup parent, SelectListener listener, int type) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_mission, parent, false));
        this.listener = listener;
        timeView = itemView.findViewById(R.id.tv_time);
        progressView = itemView.findViewById(R.id.tv_progress);
        nameView = itemView.findViewById(R.id.tv_name);
        lineView = itemView.findViewById(R.id.line);
        this.type = type;
    }

    public void bindMission(MemberMissionObj mission, boolean isAll) {
        // isAll drops the divider's left indent; otherwise the indent is the x44 dimension.
        if (isAll) {
            lineView.setPadding(0, 0, 0, 0);
        } else {
            lineView.setPadding((int) itemView.getResources().getDimension(R.dimen.x44), 0, 0, 0);
        }
        if (mission == null) {
            timeView.setText("");
            progressView.setText("");
            nameView.setText("");
        } else {
            if (!TextUtils.isEmpty(mission.getName())) {
                nameView.setText(mission.getName());
            } else {
                nameView.setText("");
            }
            timeView.setText(TimeUtil.formatDurationHours(mission.getEffectiveTime()));
            // %3d pads to three places, so a process of 45 shows " 45%" and 100 shows "100%".
            progressView.setText(String.format("%3d%%", mission.getProcess()));
        }
    }

    public void bindPaper(GroupStatPaper paper, boolean isAll) {
        if (isAll) {
            lineView.setPadding(0, 0, 0, 0);
        } else {
            lineView.setPadding((int) itemView.getResources().getDimension(R.dimen.x44), 0, 0, 0);
        }
        if (paper == null) {
            timeView.setText("");
            progressView.setText("");
            nameView.setText("");
        } else {
            if (!TextUtils.isEmpty(paper.getTitle())) {
                nameView.setText(paper.getTitle());
            } else {
                nameView.setText("");
            }
            timeView.setText(TimeUtil.formatDurationHours(paper.getCost()));
            // Cost and mark are shown the same way as time and process in bindMission.
            progressView.setText(String.format("%3d%%", paper.getMark()));
        }
    }

    /**
     * Here the time view holds a submit count and the progress view a score, instead of a duration
     * and a padded percentage.
     */
    public void bindStatistics(UsersStatistics statistics, boolean isAll) {
        if (isAll) {
            lineView.setPadding(0, 0, 0, 0);
        } else {
            lineView.setPadding((int) itemView.getResources().getDimension(R.dimen.x44), 0, 0, 0);
        }

        if (statistics == null) {
            timeView.setText("");
            progressView.setText("");
            nameView.setText("");
        } else {
            if (!TextUtils.isEmpty(statistics.getUserName())) {
                nameView.setText(statistics.getUserName());
            } else {
                nameView.setText("");
            }
            // The score is not padded, so 85 shows "85%", and any negative score shows as "0%".
            if (statistics.getScore() >= 0) {
                progressView.setText(statistics.getScore() + "%");
            } else {
                progressView.setText("0%");
            }
            // A submit count of 3 shows "3次", and negative counts show "0次".
            if (statistics.getSubmitCount() >= 0) {
                timeView.setText(statistics.getSubmitCount() + "次");
            } else {
                timeView.setText("0次");
            }
        }
    }
}
