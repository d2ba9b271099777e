/*
 * Shows the details of a study task passed in through the launching Intent, in a header, date,
 * description and a vertical list of book or audio items. onCreate calls readIntent before
 * initViews because initViews reads the mission and target that readIntent stores. The target
 * string picks the title, icon and label texts. A missing mission closes the screen once the
 * header is set up. Both back controls route through onClick to onBackPressed.
 */
package com.ixletia.ui.view.tipsBox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.MissionInfo;
import com.ixletia.ui.adapter.BookAdapter;

import ui.widget.AutoLinearLayoutManager;

import utils.CommonUtil;
import utils.TimeUtil;

@SuppressWarnings("FieldCanBeLocal")
public class TipsMissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Deserialized from the launching Intent; stays null when the extra is absent, which makes
     * initViews finish the activity.
     */
    MissionInfo mission;
    ImageView backIcon;
    TextView leftTextView;
    TextView titleView;
    ImageView headIcon;
    private TextView sourceView;  // 来源
    TextView typeView;
    TextView ruleView;
    TextView timeLabelView;

    private TextView nameView;
    private TextView dateView;
    private TextView instructionsView;
    private RecyclerView recyclerView;
    AutoLinearLayoutManager layoutManager;
    BookAdapter adapter;
    /**
     * The "" initializer is overwritten by readIntent, and getStringExtra yields null when the
     * extra is missing, so later code must tolerate null.
     */
    private String missionTarget = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_mission);
        // Must run before initViews, which reads both mission and missionTarget.
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        mission = (MissionInfo) intent.getSerializableExtra("action_mission_info");
        missionTarget = intent.getStringExtra("action_mission_target");
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_left);
        headIcon = (ImageView) findViewById(R.id.iv_head);
        titleView = (TextView) findViewById(R.id.tv_title);
        sourceView = (TextView) findViewById(R.id.tv_source);
        ruleView = (TextView) findViewById(R.id.tv_tips_rule);
        timeLabelView = (TextView) findViewById(R.id.tv_questionnaire_time);
        typeView = (TextView) findViewById(R.id.tv_tips_type);

        nameView = (TextView) findViewById(R.id.tv_name);
        instructionsView = (TextView) findViewById(R.id.tv_instructions);
        dateView = (TextView) findViewById(R.id.tv_date);
        recyclerView = (RecyclerView) findViewById(R.id.rv_book);

        // The vertical manager must be attached before the adapter is set further down, so the
        // list can lay out its items.
        layoutManager = new AutoLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Default title, kept for any target that matches no case below; those targets also keep
        // the layout's own icon and label texts.
        titleView.setText(R.string.main_box_tips_mission_title);
        // Null is mapped to "" because switching on a null String throws NullPointerException.
        switch (missionTarget == null ? "" : missionTarget) {
            case "period_task":
                titleView.setText(R.string.main_box_tips_period_book_recommend_title);
                headIcon.setImageResource(R.drawable.iv_study_period);
                ruleView.setText("学时任务内容");
                timeLabelView.setText("学时任务时间");
                typeView.setText("学时任务说明");
                break;
            case "audio_task":
                titleView.setText(R.string.main_box_tips_audio_book_recommend_title);
                headIcon.setImageResource(R.drawable.iv_study_mission_audio);
                ruleView.setText("音频任务内容");
                timeLabelView.setText("音频任务时间");
                typeView.setText("音频任务说明");
                break;
            // Sets the same title as the default above, but this case also supplies its own icon
            // and label texts.
            case "task":
                titleView.setText(R.string.main_box_tips_mission_title);
                headIcon.setImageResource(R.drawable.iv_study_mission);
                ruleView.setText("学习内容");
                timeLabelView.setText("学习时间");
                typeView.setText("学习说明");
                break;
        }

        leftTextView = (TextView) findViewById(R.id.tv_left);
        // The text back control replaces the icon; both still get the click listener, so either
        // one works as back.
        backIcon.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);
        CommonUtil.setTextColorCompat(dateView, R.color.txt_black);
        backIcon.setOnClickListener(this);

        // The header is already populated at this point, so the screen has a title even when it
        // closes at once; returning skips every access to mission below.
        if (mission == null) {
            finish();
            return;
        }

        adapter = new BookAdapter();
        // Only the exact "audio_task" target lists audios; every other value, including null,
        // lists books.
        if (TextUtils.equals("audio_task", missionTarget)) {
            adapter.setBooks(mission.getAudios());
        } else {
            adapter.setBooks(mission.getBooks());
        }
        recyclerView.setAdapter(adapter);

        if (!TextUtils.isEmpty(mission.getName())) {
            nameView.setText(mission.getName());
        } else {
            nameView.setText("");
        }

        // Times are multiplied by 1000 before formatting, so they are treated as seconds, e.g.
        // 1,000 becomes 1,000,000 ms. A value of 0 or less skips setText, and the separator is
        // then appended to whatever text the view already holds.
        if (mission.getStartTime() > 0) {
            dateView.setText(TimeUtil.formatDate(mission.getStartTime() * 1000) + " ");
        }
        // The separator is appended even when one or both ends are missing, so the field can show
        // a bare separator.
        dateView.append("至 ");
        if (mission.getEndTime() > 0) {
            dateView.append(TimeUtil.formatDate(mission.getEndTime() * 1000) + " ");
        }

        if (!TextUtils.isEmpty(mission.getDescription())) {
            instructionsView.setText(mission.getDescription());
        } else {
            instructionsView.setText("");
        }

        if (!TextUtils.isEmpty(mission.getSource())) {
            sourceView.setText(mission.getSource());
        } else {
            sourceView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Either back control, whichever one is visible, leaves the screen the same way.
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
        }
    }
}
