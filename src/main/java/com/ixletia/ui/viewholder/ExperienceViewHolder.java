/*
 * Renders one experience item in a RecyclerView row and turns taps on it into folding, analytics
 * and listener calls. The constructor inflates row_experience, looks up the child views once and
 * registers this holder as the click listener on the more, fold, result and submission-count
 * views. bind fills the views from an EventExperience according to its period value and, along the
 * way, sets actionType, which onClick later passes to the listener when the result button is
 * tapped. The expanded or collapsed state lives in the bound item's folder flag: onClick writes it
 * and bind reads it back, so the state survives view recycling.
 */
package com.ixletia.ui.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.EventExperience;
import com.ixletia.ui.listener.EventExperienceListener;

import java.util.HashMap;
import java.util.Map;

public class ExperienceViewHolder extends BaseViewHolder implements
        OnClickListener {
    TextView nameView;
    TextView dateView;
    TextView dateLabelView;
    TextView startDateView;
    TextView endDateView;
    TextView sourceView;
    TextView instructionsView;
    TextView submissionCountView;
    TextView limitedSubmissionView;
    TextView resultButton;
    RelativeLayout moreLayout;
    RelativeLayout foldLayout;
    LinearLayout detailLayout;
    Context context;
    EventExperienceListener listener;
    /**
     * Item most recently passed to bind. onClick reads this field, so taps act on whatever bind
     * last received, and it becomes null after bind(null).
     */
    EventExperience experience;
    ImageView limitIcon;
    // action code handed to the listener when the result button is clicked
    int actionType = 999;

    public ExperienceViewHolder(ViewGroup parent,
            EventExperienceListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_experience, parent, false));
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        dateLabelView = (TextView) itemView.findViewById(R.id.tv_date_txt);
        startDateView = (TextView) itemView.findViewById(R.id.tv_date1);
        endDateView = (TextView) itemView.findViewById(R.id.tv_date2);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
        foldLayout = (RelativeLayout) itemView.findViewById(R.id.rl_fold);
        detailLayout = (LinearLayout) itemView
                .findViewById(R.id.ll_detailed_information);
        submissionCountView = (TextView) itemView
                .findViewById(R.id.tv_have_submission);
        limitedSubmissionView = (TextView) itemView
                .findViewById(R.id.tv_limited_submission);
        resultButton = (TextView) itemView.findViewById(R.id.iv_submission_result);
        limitIcon = (ImageView) itemView.findViewById(R.id.iv_number_limited);
        moreLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        // The detail area starts hidden; bind later shows it or the more view for each item, based
        // on isFolder.
        detailLayout.setVisibility(View.GONE);
        // Kept for the resource lookups behind the red span colors in bind.
        context = parent.getContext();
        this.listener = listener;
        submissionCountView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            if (experience != null) {
                // Writing the flag into the item, and not only toggling views, lets bind restore
                // the expanded state when this row is recycled and rebound.
                experience.setFolder(false);
            }
            detailLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            // The "heart_visit" event carries the item name, the item id under "iid" and the
            // current user's uid from UserManager; it fires on every expand tap.
            Map<String,Object> map  = new HashMap<>();
            map.put("name",experience.getName());
            map.put("iid",experience.getId());
            map.put("uid", UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(v.getContext(),"heart_visit",map);
        } else if (v == foldLayout) {
            if (experience != null) {
                experience.setFolder(true);
            }
            detailLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        } else if (v == resultButton) {
            if (listener != null) {
                // actionType holds whatever the last bind chose, for example 1001 for period 2, so
                // the listener learns which state the button was showing.
                listener.onExperienceWithPoints(experience, actionType);
            }
        } else if (v == submissionCountView) {
            if (listener != null) {
                listener.onExperience(experience);
            }
        }
    }

    /**
     * Fills the views from the item in stages. It first branches on period (0, 1 or 2) to set the
     * date label, the two time slots and the result button, then handles quantity and quota for
     * the counters, then source, instructions and fold state. Because rows are recycled, each
     * branch resets the views it owns. A period below 0 or above 2 sets no date or button view and
     * keeps what the row showed before.
     */
    public void bind(EventExperience experience) {
        this.experience = experience;
        if (experience != null) {
            if (!TextUtils.isEmpty(experience.getName())) {
                nameView.setText(experience.getName());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }
            if (experience.getPeriod() >= 0) {
                // Period 0 shows the submission window from cStartTime and cEndTime; the result
                // button depends on quota and permission.
                if (experience.getPeriod() == 0) {
                    dateLabelView
                            .setText(getString(R.string.main_experience_submission_time));
                    // The slots are cleared first so that a missing start or end time leaves them
                    // empty instead of showing the previous item's text.
                    dateView.setText("");
                    startDateView.setText("");
                    endDateView.setText("");
                    if (!TextUtils.isEmpty(experience.getcStartTime())) {
                        // A value longer than 10 characters is split after the date part:
                        // "YYYY-MM-DD hh:mm" becomes "YYYY.MM.DD", then a line break, then "
                        // hh:mm". Only the first 10 characters have their hyphens turned into
                        // dots; a value of 10 characters or fewer has every hyphen replaced.
                        if (experience.getcStartTime().length() > 10) {
                            dateView.setText(experience.getcStartTime()
                                    .substring(0, 10).replace("-", ".")
                                    + "\n"
                                    + experience.getcStartTime().substring(10));
                        } else {
                            dateView.setText(experience.getcStartTime()
                                    .replace("-", "."));
                        }
                    }
                    if (!TextUtils.isEmpty(experience.getcEndTime())) {
                        // The separator is "- " when the start already wraps onto two lines and "
                        // - " otherwise; a null or short start takes " - ".
                        startDateView.setText(experience.getcStartTime() != null
                                && experience.getcStartTime().length() > 10 ? "- " : " - ");
                        if (experience.getcEndTime().length() > 10) {
                            endDateView.setText(experience.getcEndTime()
                                    .substring(0, 10).replace("-", ".")
                                    + "\n"
                                    + experience.getcEndTime().substring(10));
                        } else {
                            endDateView.setText(experience.getcEndTime()
                                    .replace("-", "."));
                        }
                    }
                    // Full quota means quota is switched on, above 0 and equal to quantity, for
                    // example quota 5 and quantity 5; the button then shows the look-experience
                    // text with code 1000. With quantity 4 the isPermit branch decides instead.
                    if (experience.isQuota() && experience.getQuota() > 0
                            && experience.getQuantity() == experience.getQuota()) {
                        resultButton.setTextColor(itemView.getContext()
                                .getResources().getColor(R.color.white));
                        resultButton.setBackgroundColor(itemView.getContext()
                                .getResources().getColor(R.color.red_bg));
                        resultButton.setText(getString(R.string.main_look_experience));
                        resultButton.setEnabled(true);
                        actionType = 1000;
                    } else {
                        // A permitted item gets the red submit button with code 999. Otherwise the
                        // button shows the finished text in gray on the translucent background,
                        // takes code 998 and is disabled, so taps on it do not reach onClick.
                        if (experience.isPermit()) {
                            resultButton
                                    .setText(getString(R.string.main_me_to_submition));
                            resultButton
                                    .setTextColor(itemView.getContext()
                                            .getResources()
                                            .getColor(R.color.white));
                            resultButton.setBackgroundColor(itemView.getContext()
                                    .getResources().getColor(R.color.red_bg));
                            actionType = 999;
                            resultButton.setEnabled(true);
                        } else {
                            resultButton.setText(getString(R.string.main_submition_finish));
                            resultButton.setTextColor(itemView.getContext()
                                    .getResources()
                                    .getColor(R.color.gray_txt_time));
                            resultButton.setBackgroundColor(itemView.getContext()
                                    .getResources()
                                    .getColor(R.color.bg_black_transparent_60));
                            actionType = 998;
                            resultButton.setEnabled(false);
                        }
                    }
                    // Only period 0 enables the submission-count view; periods 1 and 2 disable it,
                    // so its tap reaches onExperience only in this state.
                    submissionCountView.setEnabled(true);
                } else if (experience.getPeriod() == 1) {
                    dateLabelView
                            .setText(getString(R.string.main_experience_submission_time));
                    dateView.setText("");
                    startDateView.setText("");
                    endDateView.setText("");
                    if (!TextUtils.isEmpty(experience.getcStartTime())) {
                        if (experience.getcStartTime().length() > 10) {
                            dateView.setText(experience.getcStartTime()
                                    .substring(0, 10).replace("-", ".")
                                    + "\n"
                                    + experience.getcStartTime().substring(10));
                        } else {
                            dateView.setText(experience.getcStartTime()
                                    .replace("-", "."));
                        }
                    }
                    if (!TextUtils.isEmpty(experience.getcEndTime())) {
                        startDateView.setText(experience.getcStartTime() != null
                                && experience.getcStartTime().length() > 10 ? "- " : " - ");
                        if (experience.getcEndTime().length() > 10) {
                            endDateView.setText(experience.getcEndTime()
                                    .substring(0, 10).replace("-", ".")
                                    + "\n"
                                    + experience.getcEndTime().substring(10));
                        } else {
                            endDateView.setText(experience.getcEndTime()
                                    .replace("-", "."));
                        }
                    }
                    resultButton.setText(getString(R.string.main_look_experience));
                    resultButton.setTextColor(itemView.getContext()
                            .getResources().getColor(R.color.white));
                    resultButton.setBackgroundColor(itemView.getContext()
                            .getResources().getColor(R.color.red_bg));
                    actionType = 1000;
                    resultButton.setEnabled(true);
                    submissionCountView.setEnabled(false);
                } else if (experience.getPeriod() == 2) {
                    dateLabelView
                            .setText(getString(R.string.main_experience_result_publish));
                    dateView.setText("");
                    startDateView.setText("");
                    endDateView.setText("");
                    if (!TextUtils.isEmpty(experience.getpStartTime())) {
                        if (experience.getpStartTime().length() > 10) {
                            dateView.setText(experience.getpStartTime()
                                    .substring(0, 10).replace("-", ".")
                                    + "\n"
                                    + experience.getpStartTime().substring(10));
                        } else {
                            dateView.setText(experience.getpStartTime()
                                    .replace("-", "."));
                        }
                    }
                    if (!TextUtils.isEmpty(experience.getpEndTime())) {
                        startDateView.setText(experience.getpStartTime() != null
                                && experience.getpStartTime().length() > 10 ? "- " : " - ");
                        if (experience.getpEndTime().length() > 10) {
                            endDateView.setText(experience.getpEndTime()
                                    .substring(0, 10).replace("-", ".")
                                    + "\n"
                                    + experience.getpEndTime().substring(10));
                        } else {
                            endDateView.setText(experience.getpEndTime()
                                    .replace("-", "."));
                        }

                    }
                    resultButton.setText(getString(R.string.main_look_submition_result));
                    resultButton.setTextColor(itemView.getContext()
                            .getResources().getColor(R.color.white));
                    resultButton.setBackgroundColor(itemView.getContext()
                            .getResources().getColor(R.color.red_bg));
                    actionType = 1001;
                    resultButton.setEnabled(true);
                    submissionCountView.setEnabled(false);
                }
            }
            // A negative quantity skips this update and keeps the row's previous count text.
            if (experience.getQuantity() >= 0) {
                String infoCountStr = formatString(R.string.main_have_submission,
                        experience.getQuantity() + "");
                SpannableString infoCountSpan = new SpannableString(
                        infoCountStr);
                // The red span runs from index 2 to the end of the formatted text, so the first
                // two characters keep the default color. The formatted text must therefore be at
                // least two characters long, or setSpan fails.
                infoCountSpan
                        .setSpan(
                                new ForegroundColorSpan(context.getResources()
                                        .getColor(R.color.red_bg)),
                                2,
                                infoCountStr.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                submissionCountView.setText(infoCountSpan);
            }
            // The quota text is rebuilt only when quota is above 0. With quota 0 or below, the
            // block below hides the view, so stale text does not show.
            if (experience.getQuota() > 0) {
                String quotaStr = formatString(R.string.main_limited_submission,
                        experience.getQuota() + "");
                SpannableString quotaSpan = new SpannableString(quotaStr);
                quotaSpan.setSpan(
                        new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.red_bg)), 2, quotaStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                limitedSubmissionView.setText(quotaSpan);
            }
            // The limit icon and the quota text are shown when quota is enabled and positive, and
            // hidden otherwise.
            if (experience.isQuota() && experience.getQuota() > 0) {
                limitIcon.setVisibility(View.VISIBLE);
                limitedSubmissionView.setVisibility(View.VISIBLE);
            } else {
                limitIcon.setVisibility(View.GONE);
                limitedSubmissionView.setVisibility(View.GONE);
            }
            // An empty company name or description still goes through the same format with "", so
            // the previous item's text is replaced rather than left in place.
            if (!TextUtils.isEmpty(experience.getCompanyName())) {
                sourceView.setText(formatString(R.string.main_study_event_source,
                        experience.getCompanyName()));
            } else {
                sourceView.setText(formatString(R.string.main_study_event_source, ""));
            }
            if (!TextUtils.isEmpty(experience.getDesc())) {
                instructionsView.setText(formatString(R.string.main_study_event_instruction,
                                experience.getDesc()));
            } else {
                instructionsView.setText(formatString(R.string.main_study_event_instruction,
                                ""));
            }
            // Restores the expanded or collapsed state that onClick saved into the item.
            if (experience.isFolder()) {
                moreLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            } else {
                moreLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // For a null item, both fold areas are hidden and the texts are blanked. Name
            // visibility, source, instructions, button state and actionType keep their previous
            // values.
            moreLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            nameView.setText("");
            dateLabelView.setText("");
            dateView.setText("");
            startDateView.setText("");
            endDateView.setText("");
            submissionCountView.setText("");
            limitedSubmissionView.setText("");
        }
    }
}
