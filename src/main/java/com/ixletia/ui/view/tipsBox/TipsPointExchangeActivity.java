/*
 * Shows a points-exchange notice passed in as a serialized Intent extra, with title, note and date
 * range. onCreate reads the extra before initViews fills the views. The header and back handling
 * are set up first, so a missing extra still leaves a titled screen that finishes at once.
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
import com.ixletia.bean.TipsPointExchange;

public class TipsPointExchangeActivity extends BaseActivity implements View.OnClickListener {

    ImageView leftIcon;
    TextView leftTextView;
    TextView titleView;

    TextView nameView;
    TextView dateView;
    TextView instructionView;

    TipsPointExchange pointExchange;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_point_exchange);
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        pointExchange = (TipsPointExchange) intent.getSerializableExtra("extra_tips_point_exchange");
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        instructionView = (TextView) findViewById(R.id.tv_instruction);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        // The icon is hidden in favour of the text control, but both get the listener, so either
        // one triggers back.
        leftIcon.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);
        titleView.setText(getString(R.string.main_box_point_exchange_title));
        leftIcon.setOnClickListener(this);

        // Finishing without returning would go on to dereference null below.
        if (pointExchange == null) {
            finish();
            return;
        }

        if (!TextUtils.isEmpty(pointExchange.getTitle())) {
            nameView.setText(pointExchange.getTitle());
        } else {
            nameView.setText("");
        }

        if (!TextUtils.isEmpty(pointExchange.getNote())) {
            instructionView.setText(pointExchange.getNote());
        } else {
            instructionView.setText("");
        }

        // The start and end times are shown as given, with no formatting. When the start is empty,
        // setText is skipped, so the separator and end are appended to the view's existing text.
        if (!TextUtils.isEmpty(pointExchange.getStartTime())) {
            dateView.setText((pointExchange.getStartTime()));
        }
        if (!TextUtils.isEmpty(pointExchange.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(pointExchange.getEndTime());
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity rather than ids; both back controls lead to the same action.
        if (v == leftIcon) {
            onBackPressed();
        } else if (v == leftTextView) {
            onBackPressed();
        }
    }
}
