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
import com.ixletia.bean.PaperObj;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.PaperListener;

import java.util.HashMap;
import java.util.Map;

import utils.TimeUtil;

/**
 * Row for one exam paper, with a foldable detail block, a red dot for unsubmitted papers and a
 * start button whose text changes once the paper is submitted.
 */
public class ExamViewHolder extends BaseViewHolder implements View.OnClickListener {

    private PaperObj paper;

    private TextView nameView;
    private TextView dateView;
    private TextView timeView;
    private TextView correctRateView;
    private TextView sourceView;

    private TextView instructionsView;

    private TextView startView;

    View usedTimeView;
    View moreView;
    View foldView;
    View detailView;
    View correctRateLayout;

    private ImageView dotView;

    PaperListener listener;

    RedDotOpenHelper redDotHelper;
    StudyEventAdapter adapter;

    public ExamViewHolder(ViewGroup parent, PaperListener listener, StudyEventAdapter adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_exam, parent, false));
        this.adapter = adapter;
        this.listener = listener;
        redDotHelper = new RedDotOpenHelper();

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        correctRateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        startView = (TextView) itemView.findViewById(R.id.tv_start);
        usedTimeView = itemView.findViewById(R.id.rl_used_time);
        moreView = itemView.findViewById(R.id.rl_more);
        foldView = itemView.findViewById(R.id.rl_fold);
        detailView = itemView.findViewById(R.id.ll_detailed_information);
        correctRateLayout = itemView.findViewById(R.id.layout_correct_rate);
        dotView = (ImageView) itemView.findViewById(R.id.iv_dot);

        dotView.setVisibility(View.GONE);
        correctRateLayout.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        moreView.setOnClickListener(this);
        foldView.setOnClickListener(this);
        startView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == moreView) {
            if (paper != null) {
                // Fold state is kept on the bean so bind can restore it on a recycled row.
                paper.setFolder(false);
            }
            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            //访问统计
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", paper.getTitle());
            params.put("iid", paper.getId());
            params.put("uid", UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(v.getContext(), "test_visit", params);
        } else if (v == foldView) {
            if (paper != null) {
                paper.setFolder(true);
            }
            moreView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        }else if (v == startView) {
            // Read before setRead so onRefresh fires only on the first open; onPaperSelected
            // follows on every tap.
            boolean isNewRead = !paper.isRead();
            paper.setRead(true);
            paper.setDot(false);
            dotView.setVisibility(View.INVISIBLE);
            // Marks the dot read under the "exams" key for this id and update time.
            redDotHelper.readRedDot(paper.getUpdateTime(), paper.getId(), "exams");
            if (isNewRead && listener != null) {
                listener.onRefresh();
            }
            if (listener != null) {
                listener.onPaperSelected(paper);
            }

        }
    }

    public void bind(PaperObj paper) {
        this.paper = paper;

        if (paper != null) {
            if (!TextUtils.isEmpty(paper.getTitle())) {
                nameView.setText(paper.getTitle());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(paper.getStartTime())) {
                dateView.setText(paper.getStartTime().replace("-", "."));
            } else {
                dateView.setText("");
            }
            dateView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(paper.getEndTime())) {
                // The end time is appended to the start time, or to the cleared text when there is none.
                dateView.append(" - ");
                dateView.append(paper.getEndTime().replace("-", "."));
            }

            if (!TextUtils.isEmpty(paper.getCompany())) {
                sourceView.setText(paper.getCompany());
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setText("");
                sourceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(paper.getNote())) {
                instructionsView.setText(getString(R.string.main_study_event_instruction, paper.getNote()));
            } else {
                instructionsView.setText(getString(R.string.main_study_event_instruction, ""));
            }

            // Shown first for any non-historical list; the submission branch below then hides or
            // keeps it.
            if (!adapter.isHistorical()){
                dotView.setVisibility(View.VISIBLE);
            }

            if (paper.isSubmited()) {
                // A missing or non-numeric time used stays -1 and hides the used-time row.
                long usedTs = -1;
                try {
                    usedTs = Long.parseLong(paper.getTimeUsed());
                } catch (Exception e) {
                }
                if (usedTs > 0) {
                    timeView.setText(getString(R.string.main_paper_time_used_format, TimeUtil.formatDurationSpaced(usedTs)));
                    usedTimeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setText("");
                    usedTimeView.setVisibility(View.GONE);
                }

                // Any non-null mark is shown with "%" appended, even an empty string.
                if (paper.getSubmitMark() != null) {
                    correctRateView.setText(paper.getSubmitMark() + "%");
                    correctRateLayout.setVisibility(View.VISIBLE);
                } else {
                    correctRateView.setText("");
                    correctRateLayout.setVisibility(View.GONE);
                }

                startView.setText(R.string.main_paper_list_status_again);
                if (dotView.getVisibility() == View.VISIBLE) {
                    dotView.setVisibility(View.GONE);
                }
                // The dot flag follows submission state here, not the read flag: submitted clears
                // it, unsubmitted sets it.
                paper.setDot(false);

            } else {
                startView.setText(R.string.main_test_start_question);
                correctRateLayout.setVisibility(View.GONE);
                timeView.setText("");
                usedTimeView.setVisibility(View.GONE);
                // Shows the dot again for an unsubmitted paper outside the historical list, even
                // if a previous bind hid it.
                if (dotView.getVisibility() == View.GONE&&!adapter.isHistorical()) {
                    dotView.setVisibility(View.VISIBLE);
                }

                paper.setDot(true);
            }
            startView.setVisibility(View.VISIBLE);

            // Restores the fold state stored by onClick.
            if (this.paper.isFolder()) {
                moreView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null paper hides the content and start button.
            nameView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            instructionsView.setText(getString(R.string.main_study_event_instruction, ""));
            usedTimeView.setVisibility(View.GONE);
            correctRateLayout.setVisibility(View.GONE);
            startView.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }
    }
}
