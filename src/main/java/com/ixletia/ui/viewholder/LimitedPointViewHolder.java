/*
 * Shows one limited-time point item in a row_limited_time_point row. The constructor wires the
 * more, fold and look-point views to onClick. bind copies the name, date range, type info, company
 * and description into the views and restores the folded state from the item's folder flag, which
 * onClick updates on each expand or collapse. Tapping the look-point view hands the bound item to
 * LimitedPointListener.onLimitedPoint.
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
import com.ixletia.bean.LimitedPoint;
import com.ixletia.ui.listener.LimitedPointListener;

public class LimitedPointViewHolder extends BaseViewHolder implements
        OnClickListener {
    RelativeLayout moreLayout;
    RelativeLayout foldLayout;
    LimitedPoint point;
    TextView nameView;
    TextView dateView;
    TextView contentView;
    TextView sourceView;
    TextView instructionsView;
    LinearLayout detailLayout;
    TextView lookPointButton;
    LimitedPointListener listener;

    public LimitedPointViewHolder(ViewGroup parent,
            LimitedPointListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_limited_time_point, parent, false));
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        lookPointButton = (TextView) itemView.findViewById(R.id.tv_look_point);
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
        foldLayout = (RelativeLayout) itemView.findViewById(R.id.rl_fold);
        detailLayout = (LinearLayout) itemView
                .findViewById(R.id.ll_detailed_information);
        moreLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
        // The row stays collapsed until bind applies the item's own isFolder state.
        detailLayout.setVisibility(View.GONE);
        lookPointButton.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            if (point != null) {
                point.setFolder(false);
            }
            detailLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
        } else if (v == foldLayout) {
            if (point != null) {
                point.setFolder(true);
            }
            detailLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        } else if (v == lookPointButton) {
            if (listener != null) {
                listener.onLimitedPoint(point);
            }
        }
    }

    public void bind(LimitedPoint point) {
        this.point = point;
        if (point != null) {
            if (!TextUtils.isEmpty(point.getName())) {
                nameView.setText(point.getName());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }
            // Builds "start - end" in a single view with hyphens turned into dots, so two
            // "YYYY-MM-DD" values give "YYYY.MM.DD - YYYY.MM.DD". setText resets the view first,
            // so the appends never extend the previous item's range. An empty start with an end
            // present yields " - " followed by the end.
            if (!TextUtils.isEmpty(point.getStartTime())) {
                dateView.setText(point.getStartTime().replace("-", "."));
            } else {
                dateView.setText("");
            }
            if (!TextUtils.isEmpty(point.getEndTime())) {
                dateView.append(" - ");
                dateView.append(point.getEndTime().replace("-", "."));
            }
            // Type info is hidden entirely when empty, instead of being shown as a blank line.
            if (!TextUtils.isEmpty(point.getTypeInfo())) {
                contentView.setText(point.getTypeInfo());
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setText("");
                contentView.setVisibility(View.GONE);
            }
            // An empty company or description still goes through the same format with "", so no
            // previous item's text remains.
            if (!TextUtils.isEmpty(point.getCompanyName())) {
                sourceView.setText(formatString(R.string.main_study_event_source,
                        point.getCompanyName()));
            } else {
                sourceView.setText(formatString(R.string.main_study_event_source, ""));
            }
            if (!TextUtils.isEmpty(point.getDesc())) {
                instructionsView.setText(formatString(R.string.main_study_event_instruction,
                                point.getDesc()));
            } else {
                instructionsView.setText(formatString(R.string.main_study_event_instruction,
                                ""));
            }
            if (point.isFolder()) {
                moreLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            } else {
                moreLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // For a null item, both fold areas are hidden and the name, date and content are
            // blanked; source and instruction text keep their earlier values.
            moreLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            nameView.setText("");
            dateView.setText("");
            contentView.setText("");
        }
    }
}
