/*
 * Shows a vote notice from a serialized Intent extra: title, note, type, rule text and date range.
 * onCreate calls readIntent first, because initViews depends on the stored vote. Header and back
 * controls are configured before the null check, so a missing extra gives a titled screen that
 * finishes at once.
 */
package com.ixletia.ui.view.tipsBox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.Vote;

public class TipsVoteActivity extends BaseActivity implements View.OnClickListener {

    ImageView leftIcon;
    TextView leftTextView;
    TextView titleView;

    TextView nameView;
    TextView dateView;
    TextView typeView;
    TextView instructionView;
    TextView ruleView;

    Vote vote;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_vote);
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        vote = (Vote) intent.getSerializableExtra("extra_vote_push");
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        typeView = (TextView) findViewById(R.id.tv_vote_type);
        instructionView = (TextView) findViewById(R.id.tv_vote_instruction);
        ruleView = (TextView) findViewById(R.id.tv_vote_rule);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        // The icon is hidden, but it still gets the same listener as the visible text control.
        leftIcon.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);
        titleView.setText(getString(R.string.main_box_vote_title));
        leftIcon.setOnClickListener(this);

        // Returning here keeps the null vote from being dereferenced below.
        if (vote == null) {
            finish();
            return;
        }

        if (!TextUtils.isEmpty(vote.getTitle())) {
            nameView.setText(vote.getTitle());
        } else {
            nameView.setText("");
        }

        if (!TextUtils.isEmpty(vote.getNote())) {
            instructionView.setText(vote.getNote());
        } else {
            instructionView.setText("");
        }

        // Type 0 and type 1 each select a string resource; any other value clears the field
        // instead of leaving layout text.
        if (vote.getType() == 0) {
            typeView.setText(getString(R.string.main_vote_no_registered_type));
        } else if (vote.getType() == 1) {
            typeView.setText(getString(R.string.main_vote_registered_type));
        } else {
            typeView.setText("");
        }

        // Text goes to the rule view and note goes to the instruction view; swapping them would
        // mislabel both.
        if (!TextUtils.isEmpty(vote.getText())) {
            ruleView.setText(vote.getText());
        } else {
            ruleView.setText("");
        }

        // The date strings are shown unformatted. With an empty start, setText is skipped and the
        // separator plus end are appended to the view's existing text; with an empty end, only the
        // start shows.
        if (!TextUtils.isEmpty(vote.getStartTime())) {
            dateView.setText((vote.getStartTime()));
        }
        if (!TextUtils.isEmpty(vote.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(vote.getEndTime());
        }
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the stored views; both back controls behave the same.
        if (v == leftIcon) {
            onBackPressed();
        } else if (v == leftTextView) {
            onBackPressed();
        }
    }
}
