/*
 * Displays a limited point item from the serializable extra "extra_tips_limited_point". The item
 * is loaded before initViews, which wires the header's text back button and finishes the page if
 * the extra is missing. Otherwise the name, date range, type info and description fill four text
 * views, each cleared when its value is empty.
 */
package com.ixletia.ui.view.tipsBox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.LimitedPoint;

public class TipsLimitedPointActivity extends BaseActivity implements View.OnClickListener{

    TextView nameView;
    TextView dateView;
    TextView contentView;
    TextView instructionView;
    TextView titleView;
    TextView leftTextView;

    ImageView leftButton;
    LimitedPoint point;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_limited_point);

        // Must come before initViews, whose null check decides whether the page closes.
        loadPoint();
        initViews();
    }

    private void loadPoint() {
        point = (LimitedPoint) getIntent().getSerializableExtra("extra_tips_limited_point");
    }

    private void initViews() {

        nameView = (TextView) findViewById(R.id.tv_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        contentView = (TextView) findViewById(R.id.tv_point_content);
        instructionView = (TextView) findViewById(R.id.tv_point_instruction);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        leftButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);

        titleView.setText(getString(R.string.main_box_limited_time_point_title));
        leftButton.setOnClickListener(this);

        // The return after finish keeps the lines that follow from reading a null point.
        if(point == null){
            finish();
            return;
        }

        if ( !TextUtils.isEmpty(point.getName())) {
            nameView.setText(point.getName());
        } else {
            nameView.setText("");
        }

        // Start "S" and end "E" become "S 至 E". An empty start leaves the layout text before the
        // appended end, and an empty end leaves the start alone.
        if (!TextUtils.isEmpty(point.getStartTime())) {
            dateView.setText(point.getStartTime());
        }
        if (!TextUtils.isEmpty(point.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(point.getEndTime());
        }

        // Unlike the date, this field and the description are overwritten on both branches, so no
        // layout placeholder text survives.
        if ( !TextUtils.isEmpty(point.getTypeInfo())) {
            contentView.setText(point.getTypeInfo());
        } else {
            contentView.setText("");
        }

        if ( !TextUtils.isEmpty(point.getDesc())) {
            instructionView.setText(point.getDesc());
        } else {
            instructionView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by reference against the header fields; other views are
        // ignored.
        if(v == leftButton){
            onBackPressed();
        }else if(v == leftTextView){
            onBackPressed();
        }
    }
}
