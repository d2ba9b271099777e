package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.UserContestRecord;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.ExamContestListener;

import java.util.HashMap;
import java.util.Map;

import utils.TimeUtil;

/**
 * Row for one exam contest: a foldable detail block, an unread red dot, and a start button whose
 * text and enabled state follow the user's contest record status.
 */
public class ContestViewHolder extends BaseViewHolder implements View.OnClickListener {

    ExamContest contest;

    private TextView startView;

    private TextView correctRateView;
    private TextView nameView;
    private TextView dateView;
    private TextView date1View;
    private TextView date2View;
    private TextView timeView;
    private TextView sourceView;

    private TextView instructionsView;

    ExamContestListener listener;
    View usedTimeView;
    View detailView;
    View moreView;
    View foldView;
    ImageView dotView;
    ImageView labelView;

    View correctRateLayout;

    RedDotOpenHelper redDotHelper;

    StudyEventAdapter adapter;

    public ContestViewHolder(ViewGroup parent, ExamContestListener listener, StudyEventAdapter adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contest, parent, false));
        this.adapter = adapter;
        this.listener = listener;

        startView = (TextView) itemView.findViewById(R.id.tv_start);
        correctRateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        date1View = (TextView) itemView.findViewById(R.id.tv_date1);
        date2View = (TextView) itemView.findViewById(R.id.tv_date2);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        usedTimeView = itemView.findViewById(R.id.rl_used_time);
        detailView = itemView.findViewById(R.id.ll_detailed_information);

        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        moreView = itemView.findViewById(R.id.rl_more);
        foldView = itemView.findViewById(R.id.rl_fold);
        dotView = (ImageView) itemView.findViewById(R.id.iv_dot);

        labelView = (ImageView) itemView.findViewById(R.id.iv_label);

        correctRateLayout = itemView.findViewById(R.id.layout_correct_rate);

        // Starting states; bind overwrites them for a non-null contest.
        dotView.setVisibility(View.GONE);
        correctRateLayout.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        moreView.setOnClickListener(this);
        foldView.setOnClickListener(this);
        redDotHelper = new RedDotOpenHelper();
        startView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == moreView) {
            if (contest != null) {
                // The fold state lives on the bean so bind can restore it after the row is
                // recycled.
                contest.setFolder(false);
            }

            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);

            //访问统计
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", contest.getTitle());
            params.put("iid", contest.getId());
            params.put("uid", UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(v.getContext(), "competition_visit", params);

        } else if (v == foldView) {
            if (contest != null) {
                contest.setFolder(true);
            }
            moreView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        } else if (v == startView) {
            if (contest != null) {
                // Captured before setRead so onRefresh fires only the first time a contest is
                // opened.
                boolean isNewRead = !contest.isRead();
                contest.setRead(true);
                contest.setDot(false);
                // INVISIBLE keeps the dot's space in the layout until the next bind.
                dotView.setVisibility(View.INVISIBLE);
                // Marks the dot read under the "contests" key for this id and update time.
                redDotHelper.readRedDot(contest.getUpdateTime(), contest.getId(), "contests");
                if (isNewRead && listener != null) {
                    listener.onRefresh();
                }
            }
            // Called on every start tap, after any refresh, even when no contest is bound.
            if (listener != null) {
                listener.onExamContestLoaded(contest);
            }
        }
    }

    public void bind(ExamContest contest) {
        this.contest = contest;

        if (contest != null) {

            // The dot shows only for an unread contest flagged with a dot, outside the historical
            // list, whose record status is 0.
            if (contest.isRead() || !contest.isDot()) {
                dotView.setVisibility(View.GONE);
            } else {
                if (adapter != null && !adapter.isHistorical()) {
                    if (contest.getUserRecord() != null && contest.getUserRecord().getStatus() == UserContestRecord.STATUS_CONTINUE) {
                        dotView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A positive time limit selects the limited label image; zero or negative selects the
            // unlimited one.
            if (contest.getTimeLimit() > 0) {
                labelView.setImageResource(R.drawable.iv_study_contest_limit);
            } else {
                labelView.setImageResource(R.drawable.iv_study_contest_nolimit);
            }

            if (!TextUtils.isEmpty(contest.getTitle())) {
                nameView.setText(contest.getTitle());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(contest.getStartTime())) {
                // Start times longer than 10 characters split after the date part: "yyyy-MM-dd
                // HH:mm" becomes "yyyy.MM.dd", a line break, then " HH:mm" with its leading space.
                String start = contest.getStartTime().length() > 10 ? contest.getStartTime().substring(0, 10).replace("-", ".") + "\n" + contest.getStartTime().substring(10) : contest.getStartTime().replace("-", ".");
                dateView.setText(start);
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setText("");
            }

            if (!TextUtils.isEmpty(contest.getEndTime())) {
                // The separator depends on the start time's length: "- " after a two-line start, "
                // - " otherwise.
                date1View.setText(contest.getStartTime().length() > 10 ? "- " : " - ");
                String end = contest.getEndTime().length() > 10 ? contest.getEndTime().substring(0, 10).replace("-", ".") + "\n" + contest.getEndTime().substring(10) : contest.getEndTime().replace("-", ".");
                date2View.setText(end);
                date1View.setVisibility(View.VISIBLE);
                date2View.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(contest.getCompany())) {
                sourceView.setText(contest.getCompany());
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setText("");
                sourceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(contest.getNote())) {
                instructionsView.setText(getString(R.string.main_study_event_instruction, contest.getNote()));
            } else {
                instructionsView.setText(getString(R.string.main_study_event_instruction, ""));
            }

            if (contest.getTimeLimit() > 0) {
                // Integer division by 60 truncates, e.g. a limit of 90 gives 1.
                timeView.setText(getString(R.string.main_contest_time_limited_format, contest.getTimeLimit() / 60));
                usedTimeView.setVisibility(View.VISIBLE);
            } else {
                usedTimeView.setVisibility(View.GONE);
            }

            if (contest.getUserRecord() != null) {
                UserContestRecord contestRecord = contest.getUserRecord();
                // Runs after the time-limit text, so a positive time used replaces it. Status 0
                // keeps start enabled; 1, 2 and unknown values disable it.
                switch (contestRecord.getStatus()) {
                    case UserContestRecord.STATUS_CONTINUE: {
                        startView.setText(R.string.main_contest_status_start);
                        correctRateLayout.setVisibility(View.GONE);
                        if (contestRecord.getTimeUsed() > 0) {
                            timeView.setText(getString(R.string.main_contest_time_used_format, TimeUtil.formatDurationSpaced(contestRecord.getTimeUsed())));
                            usedTimeView.setVisibility(View.VISIBLE);
                        }

                        startView.setEnabled(true);
                        startView.setClickable(true);
                        break;
                    }

                    case UserContestRecord.STATUS_COMPLETE:
                        if (contestRecord.getTimeUsed() > 0) {
                            timeView.setText(getString(R.string.main_contest_time_used_format, TimeUtil.formatDurationSpaced(contestRecord.getTimeUsed())));
                            usedTimeView.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty(contestRecord.getSubmitMark())) {
                            // The mark is shown as given with "%" appended, e.g. "85" shows "85%".
                            correctRateView.setText(contestRecord.getSubmitMark() + "%");
                            correctRateLayout.setVisibility(View.VISIBLE);
                        } else {
                            correctRateView.setText("");
                            correctRateLayout.setVisibility(View.GONE);
                        }
                        startView.setText(R.string.main_contest_status_complete);
                        startView.setEnabled(false);
                        break;
                    case UserContestRecord.STATUS_TIMEOUT:
                        startView.setText(R.string.main_contest_status_overdue);
                        correctRateLayout.setVisibility(View.GONE);
                        if (contestRecord.getTimeUsed() > 0) {
                            timeView.setText(getString(R.string.main_contest_time_used_format, TimeUtil.formatDurationSpaced(contestRecord.getTimeUsed())));
                            usedTimeView.setVisibility(View.VISIBLE);
                        }
                        startView.setEnabled(false);
                        break;
                    default:
                        startView.setText(R.string.main_contest_status_start);
                        correctRateLayout.setVisibility(View.GONE);
                        startView.setEnabled(false);
                        break;
                }
            } else {
                startView.setText(R.string.main_contest_status_start);
                correctRateLayout.setVisibility(View.GONE);
                startView.setEnabled(true);
                startView.setClickable(true);
            }


            startView.setVisibility(View.VISIBLE);

            // Restores the fold state that onClick stored on the bean.
            if (contest.isFolder()) {
                moreView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }

        } else {
            nameView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            date1View.setVisibility(View.GONE);
            date2View.setVisibility(View.GONE);
            usedTimeView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            instructionsView.setText(getString(R.string.main_study_event_instruction, ""));
            startView.setVisibility(View.GONE);
            correctRateLayout.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }
    }


}
