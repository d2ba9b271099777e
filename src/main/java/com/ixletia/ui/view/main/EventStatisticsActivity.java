/*
 * Shows a screen of statistic entries, each a tappable row that opens MemberManageActivity with an
 * integer statistic type, and logs the tap as an analytics event. onCreate inflates the layout,
 * then initViews binds every row and the back arrow to this activity as the single click listener,
 * so onClick dispatches on the view id. Each row case both starts the member screen and sets
 * statisticIndex. After the switch, any index other than -1 produces one analytics call, and the
 * back arrow leaves the index at -1, so it is never tracked.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.ui.view.menu.MemberManageActivity;

import java.util.HashMap;
import java.util.Map;

public class EventStatisticsActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout taskStatisticLayout;
    RelativeLayout bookRecommendLayout;
    RelativeLayout testStatisticLayout;
    RelativeLayout contestStatisticLayout;
    RelativeLayout contestRecommendReadLayout;
    RelativeLayout contestStudyTimeLayout;
    RelativeLayout contestTestLayout;
    RelativeLayout radioTaskStatisticLayout;
    ImageView backButton;
    TextView titleText;

    /**
     * 需要统计的模块名称
     */
    private String[] statisticNames = new String[]{
            "任务统计",
            "推荐阅读统计",
            "学时任务统计",
            "练习统计",
            "图书推荐统计",
            "测试统计",
            "竞赛统计",
            "音频统计"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_statistic);
        initViews();
    }

    /**
     * Every row and the back arrow must be found and given this listener here; a row left out
     * would still draw but do nothing when tapped, and an id missing from the layout would make
     * findViewById return null and the setOnClickListener call below throw.
     */
    private void initViews() {
        radioTaskStatisticLayout = (RelativeLayout) findViewById(R.id.rl_radio_task_statistic);
        taskStatisticLayout = (RelativeLayout) findViewById(R.id.rl_task_statistic);
        bookRecommendLayout = (RelativeLayout) findViewById(R.id.rl_book_recommend_statistic);
        testStatisticLayout = (RelativeLayout) findViewById(R.id.rl_test_statistic);
        contestStatisticLayout = (RelativeLayout) findViewById(R.id.rl_contest_statistic);
        contestRecommendReadLayout = (RelativeLayout) findViewById(R.id.rl_contest_recommend_read);
        contestStudyTimeLayout = (RelativeLayout) findViewById(R.id.rl_contest_study_time);
        contestTestLayout = (RelativeLayout) findViewById(R.id.rl_contest_test);
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        bookRecommendLayout.setOnClickListener(this);
        testStatisticLayout.setOnClickListener(this);
        radioTaskStatisticLayout.setOnClickListener(this);
        taskStatisticLayout.setOnClickListener(this);
        contestStatisticLayout.setOnClickListener(this);
        contestRecommendReadLayout.setOnClickListener(this);
        contestStudyTimeLayout.setOnClickListener(this);
        contestTestLayout.setOnClickListener(this);
        titleText.setText(getString(R.string.main_page_activity_statistic));
    }

    @Override
    public void onClick(View view) {
        // -1 marks a click that is not tracked; each row case below overwrites it with a position
        // into statisticNames.
        int statisticIndex = -1;
        Map<String, Object> misMap = new HashMap<>();
        switch (view.getId()) {
            case R.id.rl_task_statistic: {//任务统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                // The type sent is always one more than the statisticIndex set in the same case:
                // here type 1 pairs with index 0, and the audio row sends 8 with index 7.
                intent.putExtra("tag_statistic_type", 1);
                // Request code 0 is shared by every row, and this activity does not override
                // onActivityResult, so what the member screen returns is not read here.
                startActivityForResult(intent, 0);
                statisticIndex = 0;
                break;
            }
            case R.id.rl_book_recommend_statistic: {//图书推荐统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 2);
                startActivityForResult(intent, 0);
                statisticIndex = 1;
                break;
            }
            case R.id.rl_test_statistic: {//测试统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 3);
                startActivityForResult(intent, 0);
                statisticIndex = 2;
                break;
            }
            case R.id.rl_radio_task_statistic: {//音频统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 8);
                startActivityForResult(intent, 0);
                statisticIndex = 7;
                break;
            }
            case R.id.rl_contest_recommend_read: {//竞赛推荐阅读统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 5);
                startActivityForResult(intent, 0);
                statisticIndex = 4;
                break;
            }
            case R.id.rl_contest_study_time: {//竞赛学时任务统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 6);
                startActivityForResult(intent, 0);
                statisticIndex = 5;
                break;
            }
            case R.id.rl_contest_test: {//竞赛测验统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 7);
                startActivityForResult(intent, 0);
                statisticIndex = 6;
                break;
            }
            case R.id.rl_contest_statistic: {//竞赛统计
                Intent intent = new Intent(EventStatisticsActivity.this, MemberManageActivity.class);
                intent.putExtra("tag_statistic_type", 4);
                startActivityForResult(intent, 0);
                statisticIndex = 3;
                break;
            }
            // Going back sets no index, so the tracking block after the switch is skipped.
            case R.id.iv_left: {//返回
                onBackPressed();
                break;
            }
        }
        // The name is picked by array position, so reordering statisticNames or renumbering a case
        // changes which name is logged for a row.
        if (statisticIndex != -1) {
            misMap.put("statistics_name", statisticNames[statisticIndex]);
            misMap.put("statistics_iid", statisticIndex);
            // With no signed-in user the uid is logged as an empty string rather than left out, so
            // the event always carries the same three keys.
            misMap.put("uid",
                    (UserManager.getInstance().getUser() != null ? UserManager.getInstance().getUser().getUid() : ""));
            // The event name is the same for every row; rows are told apart only by
            // statistics_name and statistics_iid.
            Analytics.trackEvent(view.getContext(), "statistics_click", misMap);
        }
    }
}
