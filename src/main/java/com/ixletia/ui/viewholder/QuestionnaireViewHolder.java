/*
 * Shows one questionnaire item in a row_questionnaire row. bind fills the title, date range and
 * company, sets whether the start button is enabled and restores folding from the item's folder
 * flag. onClick flips that flag on expand or collapse and, for the start button, passes the bound
 * item to QuestionnaireListener.onQuestionnaire.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.Questionnaire;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.QuestionnaireListener;

public class QuestionnaireViewHolder extends BaseViewHolder implements
        OnClickListener {
    private TextView titleView;
    private TextView dateView;
    private TextView startButton;
    private TextView companyView;
    RelativeLayout moreLayout;
    RelativeLayout foldLayout;
    LinearLayout detailLayout;
    QuestionnaireListener listener;
    StudyEventAdapter adapter;
    Questionnaire questionnaire;

    public QuestionnaireViewHolder(ViewGroup parent,
            QuestionnaireListener listener, StudyEventAdapter adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_questionnaire, parent, false));
        this.adapter = adapter;
        this.listener = listener;
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
        companyView = (TextView) itemView.findViewById(R.id.tv_source);
        startButton = (TextView) itemView.findViewById(R.id.tv_start);
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        detailLayout = (LinearLayout) itemView
                .findViewById(R.id.ll_detailed_information);
        foldLayout = (RelativeLayout) itemView.findViewById(R.id.rl_fold);
        detailLayout.setVisibility(View.GONE);
        startButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The start tap reaches the listener only while the button is enabled, and bind ties that
        // to the questionnaire not having been submitted.
        if (v == startButton) {
            if (listener != null) {
                listener.onQuestionnaire(questionnaire);
            }
        } else if (v == foldLayout) {
            if (questionnaire != null) {
                questionnaire.setFolder(true);
            }
            moreLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        } else if (v == moreLayout) {
            if (questionnaire != null) {
                questionnaire.setFolder(false);
            }
            moreLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    public void bind(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
        if (questionnaire != null) {
            if (!TextUtils.isEmpty(questionnaire.getTitle())) {
                titleView.setText(questionnaire.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }
            // The date is cleared first so the appends build on an empty view. Start and end
            // hyphens become dots, and an end alone yields " - " followed by the end.
            dateView.setText("");
            dateView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(questionnaire.getStartTime())) {
                dateView.setText(questionnaire.getStartTime().replace("-", "."));
            }
            if (!TextUtils.isEmpty(questionnaire.getEndTime())) {
                dateView.append(" - ");
                dateView.append(questionnaire.getEndTime()
                        .replace("-", "."));
            }
            // A submitted questionnaire keeps its button visible but disabled, so its taps produce
            // no listener call.
            startButton.setEnabled(!questionnaire.isSubmited());
            startButton.setVisibility(View.VISIBLE);
            // Company text is written only when present; an empty company leaves the view as it
            // was.
            if (!TextUtils.isEmpty(questionnaire.getCompany())) {
                companyView.setText(questionnaire.getCompany());
            }

            // Restores the expanded or collapsed state that onClick stored in the item.
            if (questionnaire.isFolder()) {
                moreLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            } else {
                moreLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            dateView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space in the layout for a null item.
            startButton.setVisibility(View.INVISIBLE);
        }
    }
}
