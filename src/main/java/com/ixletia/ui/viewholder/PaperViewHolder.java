/*
 * Shows one practice paper in a study-event list and handles its three buttons. bind fills in the
 * title, date range, source, notes, score and the start button, and sets the red dot from the
 * paper's submit state and stored read records. The more and fold buttons expand or collapse the
 * detail area and save that choice on the PaperObj, so the state comes back when the paper is
 * bound again. The start button marks the paper read, clears its dot in two local stores, then
 * tells the PaperLoadListener.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.PaperObj;
import com.ixletia.db.helper.NewRecommendReadOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.PaperLoadListener;

import greendao.robot.NewRecommendReadRecord;

public class PaperViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView titleView, dateView, correctRateView, sourceView, instructionsView, startView, paperNumberView;
    View usedTimeLayout, moreLayout, foldLayout, detailLayout;
    StudyEventAdapter adapter;
    PaperLoadListener listener;
    RedDotOpenHelper redDotHelper;
    private PaperObj paper;
    /**
     * Created lazily by getRecordHelper; use that method and not this field.
     */
    private NewRecommendReadOpenHelper readRecordHelper;
    private ImageView dotView;

    public PaperViewHolder(ViewGroup parent, PaperLoadListener listener, StudyEventAdapter adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_prectise_paper, parent, false));
        this.adapter = adapter;
        this.listener = listener;
        redDotHelper = new RedDotOpenHelper();
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        correctRateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        startView = (TextView) itemView.findViewById(R.id.tv_start);
        usedTimeLayout = itemView.findViewById(R.id.rl_used_time);
        moreLayout = itemView.findViewById(R.id.rl_more);
        foldLayout = itemView.findViewById(R.id.rl_fold);
        detailLayout = itemView.findViewById(R.id.ll_detailed_information);
        paperNumberView = (TextView) itemView.findViewById(R.id.tv_paper_number);
        dotView = (ImageView) itemView.findViewById(R.id.iv_dot);
        // Details start collapsed until bind applies the paper's saved fold state.
        detailLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
        startView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            if (paper != null) {
                // Saving the fold flag on the paper lets bind restore the expanded state after the
                // row is recycled.
                paper.setFolder(false);
            }
            moreLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        } else if (v == foldLayout) {
            if (paper != null) {
                paper.setFolder(true);
            }
            moreLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        } else if (v == startView) {
            // Records whether the paper was unread before this tap, so onEmpty fires only the
            // first time a paper is opened.
            boolean r = !paper.isRead();
            paper.setRead(true);
            paper.setDot(false);
            dotView.setVisibility(View.INVISIBLE);
            // Clears the red-dot entry for this paper in the "practices" group, keyed by its
            // update time and id.
            redDotHelper.readRedDot(paper.getUpdateTime(), paper.getId(), "practices");
            NewRecommendReadRecord record = new NewRecommendReadRecord();
            // The record id joins the current user's uid with the paper id, which is the same key
            // bind looks up to hide the dot.
            record.setId(UserManager.getInstance().getUser().getUid() + paper.getId());
            getRecordHelper().insertOrReplace(record);
            if (r && listener != null) {
                listener.onEmpty();
            }
            // onPaperLoaded fires on every start tap, after onEmpty when that one fires.
            if (listener != null) {
                listener.onPaperLoaded(paper);
            }
        }


    }

    /**
     * Builds the helper on first use and then reuses the same instance for this holder.
     */
    public NewRecommendReadOpenHelper getRecordHelper() {
        if (readRecordHelper == null) {
            readRecordHelper = new NewRecommendReadOpenHelper();
        }
        return readRecordHelper;
    }

    public void bind(PaperObj paper) {
        this.paper = paper;
        if (paper != null) {
            if (!TextUtils.isEmpty(paper.getTitle())) {
                titleView.setText(paper.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(paper.getStartTime())) {
                // Dashes become dots, so a value such as "a-b-c" is shown as "a.b.c".
                dateView.setText(paper.getStartTime().replace("-", "."));
            } else {
                dateView.setText("");
            }
            // The date view stays visible even when both start and end times are empty.
            dateView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(paper.getEndTime())) {
                // The end time is added after the start time, with " - " between them; if the
                // start time is empty the text starts with the separator.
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
                // The note always goes into the instruction format string, and an empty note
                // passes "".
                instructionsView.setText(getString(R.string.main_study_event_instruction, paper.getNote()));
            } else {
                instructionsView.setText(getString(R.string.main_study_event_instruction, ""));
            }
            // The dot is only forced visible for non-historical lists; otherwise it keeps whatever
            // visibility the recycled view had.
            if (!adapter.isHistorical()) {
                dotView.setVisibility(View.VISIBLE);
            }
            if (paper.isSubmited()) {
                // A count of zero or less shows "0", and the used-time block becomes INVISIBLE
                // rather than GONE, so it still takes up its space.
                if (paper.getTotalCount() > 0) {
                    paperNumberView.setText(paper.getTotalCount() + "");
                } else {
                    paperNumberView.setText("0");
                }
                usedTimeLayout.setVisibility(paper.getTotalCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                if (paper.getSubmitMark() != null) {
                    correctRateView.setText(paper.getSubmitMark() + "%");
                } else {
                    correctRateView.setText("0%");
                }
                // A submitted paper loses its dot, and the paper's dot flag is cleared along with
                // it.
                if (dotView.getVisibility() == View.VISIBLE) {
                    dotView.setVisibility(View.GONE);
                    paper.setDot(false);
                }
                startView.setText(R.string.main_paper_list_status_again);
            } else {
                startView.setText(R.string.main_test_start_question);
                paperNumberView.setText("0");
                correctRateView.setText("0%");
                usedTimeLayout.setVisibility(View.INVISIBLE);
                // An unsubmitted paper is flagged with a dot unless a read record for this user
                // and paper already exists.
                paper.setDot(true);
                if (getRecordHelper().load(UserManager.getInstance().getUser().getUid() + paper.getId()) != null) {
                    paper.setDot(false);
                    dotView.setVisibility(View.GONE);
                }
            }
            startView.setVisibility(View.VISIBLE);
            // Restores the expanded or collapsed state that the more and fold taps saved on the
            // paper.
            if (this.paper.isFolder()) {
                moreLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            } else {
                moreLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // A null paper hides the whole content, but the number, rate and used-time views keep
            // their old values.
            titleView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            instructionsView.setText(getString(R.string.main_study_event_instruction, ""));
            startView.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
        }
    }
}
