package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.UserContestRecord;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.listener.ExamContestListener;
import utils.TimeUtil;

/**
 * Contest row with title, note, date range, publisher, time limit, unread dot and a start button.
 * The button's label and enabled state follow the user's record status.
 */
public class ContestViewHolder2 extends BaseViewHolder implements View.OnClickListener {
    private TextView titleView;
    private TextView noteView;
    private TextView scoreView;
    private TextView publisherLabel;
    private TextView publisherView;
    private TextView dateView;
    private TextView startButton;
    private ExamContest contest;
    ExamContestListener listener;
    private RelativeLayout submitTag;
    private ImageView dotView;
    RelativeLayout limitLayout;
    RelativeLayout timeLayout;
    TextView limitView;
    TextView hourView;
    TextView minuteView;
    TextView secondView;

    RedDotOpenHelper redDotHelper;

    public ContestViewHolder2(ViewGroup parent, ExamContestListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest, parent, false));
        this.listener = listener;
        submitTag = (RelativeLayout) itemView.findViewById(R.id.ll_submit_tag);
        noteView = (TextView) itemView.findViewById(R.id.tv_instructions);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        publisherLabel = (TextView) itemView.findViewById(R.id.tv_label_pulisher);
        publisherView = (TextView) itemView.findViewById(R.id.tv_publisher);
        startButton = (TextView) itemView.findViewById(R.id.tv_start);
        scoreView = (TextView) itemView.findViewById(R.id.tv_paper_score);
        dotView = (ImageView) itemView.findViewById(R.id.iv_dot);
        limitLayout = (RelativeLayout) itemView.findViewById(R.id.layout_limit_title);
        timeLayout = (RelativeLayout) itemView.findViewById(R.id.layout_time_use);
        limitView = (TextView) itemView.findViewById(R.id.tv_limit);
        hourView = (TextView) itemView.findViewById(R.id.tv_time_used_hour);
        minuteView = (TextView) itemView.findViewById(R.id.tv_time_used_min);
        secondView = (TextView) itemView.findViewById(R.id.tv_time_used_second);
        redDotHelper = new RedDotOpenHelper();
        startButton.setOnClickListener(this);
    }

    /**
     * Only the start button is wired. The contest is marked read in memory and in the "contests"
     * red-dot store before it is reported, so the dot stays cleared after a rebind.
     */
    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (contest != null) {
                // This is read before setRead(true), so onRefresh fires only on the first tap of
                // an unread contest.
                boolean needRefresh = !contest.isRead();
                contest.setRead(true);
                contest.setDot(false);
                dotView.setVisibility(View.INVISIBLE);
                redDotHelper.readRedDot(contest.getUpdateTime(), contest.getId(), "contests");
                if (needRefresh) {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }
            // This is called even when no contest is bound, so the listener can receive null.
            if (listener != null) {
                listener.onExamContestLoaded(contest);
            }
        }
    }

    public void bindContest(ExamContest c) {
        contest = c;
        // A null contest clears the texts and hides the button, tags, dot, limit and time blocks.
        if (contest == null) {
            noteView.setText("");
            dateView.setText("");
            titleView.setText("");
            publisherView.setText("");
            publisherLabel.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            submitTag.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
            limitLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(contest.getNote())) {
                noteView.setText(contest.getNote());
            } else {
                noteView.setText("");
            }
            if (!TextUtils.isEmpty(contest.getStartTime())) {
                dateView.setText(contest.getStartTime());
            } else {
                dateView.setText("");
            }
            // The end time is appended after the start, giving "S至 E". With no start it is just "至
            // E", so dateView must be set or cleared first.
            if (!TextUtils.isEmpty(contest.getEndTime())) {
                dateView.append("至 ");
                dateView.append(contest.getEndTime());
            }
            if (!TextUtils.isEmpty(contest.getTitle())) {
                titleView.setText(contest.getTitle());
            } else {
                titleView.setText("");
            }
            publisherLabel.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contest.getCompany())) {
                publisherView.setText(contest.getCompany());
            } else {
                publisherView.setText("");
            }
            // The dot shows only for a contest that is both unread and flagged.
            if (contest.isRead() || !contest.isDot()) {
                dotView.setVisibility(View.GONE);
            } else {
                dotView.setVisibility(View.VISIBLE);
            }

            // Integer division by 60: 5400 shows "90", and 59 shows "0".
            if (contest.getTimeLimit() > 0) {
                limitView.setText((contest.getTimeLimit() / 60) + "");
                limitLayout.setVisibility(View.VISIBLE);
            } else {
                limitLayout.setVisibility(View.GONE);
            }
            if (contest.getUserRecord() != null) {
                UserContestRecord record = contest.getUserRecord();
                // The split runs once for all cases. times[0], [1] and [2] fill the hour, minute
                // and second views, and they are shown only when time used is above 0.
                String[] times = TimeUtil.splitDuration(record.getTimeUsed());
                // Status 0 enables the button. 1 shows the score if present and disables it. 2
                // shows "overdue" and disables it. Any other value shows the start label but stays
                // disabled.
                switch (record.getStatus()) {
                    case UserContestRecord.STATUS_CONTINUE:
                        startButton.setText(R.string.main_contest_status_start);
                        submitTag.setVisibility(View.GONE);
                        if (record.getTimeUsed() > 0) {
                            hourView.setText(times[0]);
                            minuteView.setText(times[1]);
                            secondView.setText(times[2]);
                            timeLayout.setVisibility(View.VISIBLE);
                        } else {
                            timeLayout.setVisibility(View.GONE);
                        }
                        startButton.setEnabled(true);
                        startButton.setClickable(true);
                        break;
                    case UserContestRecord.STATUS_COMPLETE:
                        if (record.getTimeUsed() > 0) {
                            hourView.setText(times[0]);
                            minuteView.setText(times[1]);
                            secondView.setText(times[2]);
                            timeLayout.setVisibility(View.VISIBLE);
                        } else {
                            timeLayout.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(record.getSubmitMark())) {
                            scoreView.setText(record.getSubmitMark());
                            submitTag.setVisibility(View.VISIBLE);
                        } else {
                            scoreView.setText("");
                            submitTag.setVisibility(View.GONE);
                        }
                        startButton.setText(R.string.main_contest_status_complete);
                        startButton.setEnabled(false);
                        break;
                    case UserContestRecord.STATUS_TIMEOUT:
                        startButton.setText(R.string.main_contest_status_overdue);
                        submitTag.setVisibility(View.GONE);
                        if (record.getTimeUsed() > 0) {
                            hourView.setText(times[0]);
                            minuteView.setText(times[1]);
                            secondView.setText(times[2]);
                            timeLayout.setVisibility(View.VISIBLE);
                        } else {
                            timeLayout.setVisibility(View.GONE);
                        }
                        startButton.setEnabled(false);
                        break;
                    default:
                        startButton.setText(R.string.main_contest_status_start);
                        submitTag.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        startButton.setEnabled(false);
                        break;
                }
            } else {
                // No record is treated like status 0 with no time used: the start label with the
                // button enabled.
                startButton.setText(R.string.main_contest_status_start);
                submitTag.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                startButton.setEnabled(true);
                startButton.setClickable(true);
            }
            // The button is made visible for every non-null contest, undoing the hide from a null
            // bind.
            startButton.setVisibility(View.VISIBLE);
        }
    }
}
