/*
 * Shows a questionnaire notice from a serialized Intent extra: its title, publishing company and
 * date range. readIntent must run before initViews, which reads the stored questionnaire. The
 * header and back controls are prepared before the null check, so an absent extra yields a titled
 * screen that closes immediately.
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
import com.ixletia.bean.Questionnaire;

public class TipsQuestionnaireActivity extends BaseActivity implements View.OnClickListener {

    ImageView leftIcon;
    TextView leftTextView;
    TextView titleView;

    TextView nameView;
    TextView dateView;
    TextView publisherView;

    private Questionnaire questionnaire;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_questionnaire);
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        questionnaire = (Questionnaire) intent.getSerializableExtra("extra_tips_questionnaire");
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        publisherView = (TextView) findViewById(R.id.tv_publish_company);
        dateView = (TextView) findViewById(R.id.tv_date);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        // Only the text back control is visible, yet both it and the icon get the listener.
        leftIcon.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);
        titleView.setText(R.string.main_box_questionnaire_title);
        leftIcon.setOnClickListener(this);

        // The return matters, since every line after it dereferences questionnaire.
        if (questionnaire == null) {
            finish();
            return;
        }

        if (!TextUtils.isEmpty(questionnaire.getTitle())) {
            nameView.setText(questionnaire.getTitle());
        } else {
            nameView.setText("");
        }

        if (!TextUtils.isEmpty(questionnaire.getCompany())) {
            publisherView.setText(questionnaire.getCompany());
        } else {
            publisherView.setText("");
        }

        // The times are raw strings shown verbatim. An empty start leaves the view's existing
        // text, and a non-empty end is then appended after the separator; an empty end adds
        // nothing.
        if (!TextUtils.isEmpty(questionnaire.getStartTime())) {
            dateView.setText((questionnaire.getStartTime()));
        }
        if (!TextUtils.isEmpty(questionnaire.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(questionnaire.getEndTime());
        }
    }

    @Override
    public void onClick(View v) {
        // Matches views by reference, so either back control calls onBackPressed.
        if (v == leftIcon) {
            onBackPressed();
        } else if (v == leftTextView) {
            onBackPressed();
        }
    }
}
