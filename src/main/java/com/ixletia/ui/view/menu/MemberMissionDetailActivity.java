/*
 * Shows one member's or one practice's detail rows, built entirely from intent extras written by
 * MemberManageActivity, with no network request of its own. loadIntentData reads the statistic
 * type and every possible payload. initViews then uses the type to pick which payload fills the
 * header and which adapter setter loads the list. Types 1, 2, 5, 6 and 8 use the member object and
 * its mission list, 3 and 4 use the exam or contest user with its papers, and 7 uses the practice
 * statistic with its per-user list.
 */
package com.ixletia.ui.view.menu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.GroupStatUser;
import com.ixletia.bean.MemberManageObj;
import com.ixletia.bean.MemberMissionObj;
import com.ixletia.bean.NewsInfo;
import com.ixletia.bean.PrectiseStatistic;
import com.ixletia.ui.adapter.MissionStatAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ui.widget.FrescoImageLoader;

public class MemberMissionDetailActivity extends BaseActivity implements View.OnClickListener {
    //header
    ImageView leftImage;
    TextView titleText;
    LinearLayout headLayout;
    //user info
    SimpleDraweeView avatarView;
    TextView userNameText;
    TextView timeTab;
    TextView progressTab;
    TextView tabNameText;
    //list
    RecyclerView recyclerView;
    MissionStatAdapter adapter;
    LinearLayoutManager layoutManager;
    //data
    GroupStatUser groupStatUser;
    MemberManageObj memberObj;
    PrectiseStatistic practiseStatistic;
    ArrayList<MemberMissionObj> missionList;
    /**
     * Uses the same codes as the list screen and defaults to 0, which no branch in initViews
     * handles, so only the back button gets wired.
     */
    int statisticType;

    final String adapterDataKey = "save_adapter_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_member_mission_detail);
        loadIntentData();
        initViews(savedInstanceState);
    }

    //加载意图数据
    public void loadIntentData()
    {
        statisticType=getIntent().getIntExtra("tag_statistic_type",0);
        // All four payload extras are read whatever the type, and any the sender did not put come
        // back null. The list arrives as a Serializable and is cast back without a type check.
        missionList=(ArrayList<MemberMissionObj>)getIntent().getSerializableExtra("tag_member_mission_obj_list");
        memberObj=(MemberManageObj)getIntent().getSerializableExtra("tag_member_mission_obj");
        groupStatUser=(GroupStatUser)getIntent().getSerializableExtra("tag_group_stat_paper");
        practiseStatistic=(PrectiseStatistic)getIntent().getSerializableExtra("tag_practise_paper");
    }

    //初始化视图
    private void initViews(Bundle savedInstanceState) {
        tabNameText= (TextView) findViewById(R.id.tv_tab_name);
        headLayout= (LinearLayout) findViewById(R.id.ll_head);
        // Practice statistics cover many users, so the single-member head with its avatar and name
        // is hidden.
        if(statisticType==7){
            headLayout.setVisibility(View.GONE);
        }else{
            headLayout.setVisibility(View.VISIBLE);
        }
        leftImage = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_head);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        timeTab = (TextView) findViewById(R.id.tv_tab_time);
        progressTab = (TextView) findViewById(R.id.tv_tab_progress);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MissionStatAdapter();
        recyclerView.setAdapter(adapter);
        // The listener body is empty, so selecting a row has no effect on this screen.
        adapter.setListener(new SelectListener<NewsInfo>() {
            @Override
            public void onSelect(NewsInfo obj) {
            }
        });
        // These branches use memberObj without a null check, so they rely on the sender having put
        // "tag_member_mission_obj" for types 1, 2, 5, 6 and 8.
        if(statisticType==1||statisticType==5||statisticType==8){
            titleText.setText(getString(R.string.main_page_member_task_title));
            tabNameText.setText(getString(R.string.main_page_member_task_tab_task_name));
            progressTab.setText(getString(R.string.main_page_member_task_tab_progress));
            timeTab.setText(getString(R.string.main_page_member_task_tab_effect_time));
            // For type 8 the listen-time string replaces the time label set just above.
            if(statisticType==8){
                timeTab.setText(getString(R.string.main_page_manage_member_tab_effect_listen_time));
            }
            // For type 5, a non-empty name replaces the generic title with a per-member one.
            if(statisticType==5&&!TextUtils.isEmpty(memberObj.getName())){
                titleText.setText(memberObj.getName()+"的推荐阅读完成度统计");
            }
            // The avatar and name are set only when non-empty; otherwise the views keep whatever
            // the layout shows.
            if(!TextUtils.isEmpty(memberObj.getAvatar())){
                FrescoImageLoader.loadImage(memberObj.getAvatar(),avatarView);
            }
            if(!TextUtils.isEmpty(memberObj.getName())){
                userNameText.setText(memberObj.getName());
            }
            adapter.setMembers(missionList,statisticType);
        }else if(statisticType==2){
            titleText.setText(getString(R.string.main_page_member_book_recommend_title));
            tabNameText.setText(getString(R.string.main_page_book_recommend_name));
            progressTab.setText(getString(R.string.main_page_member_task_tab_progress));
            timeTab.setText(getString(R.string.main_page_member_task_tab_effect_time));
            if(!TextUtils.isEmpty(memberObj.getAvatar())){
                FrescoImageLoader.loadImage(memberObj.getAvatar(),avatarView);
            }
            if(!TextUtils.isEmpty(memberObj.getName())){
                userNameText.setText(memberObj.getName());
            }
            adapter.setMembers(missionList,statisticType);
        }else if(statisticType==3){
            titleText.setText(getString(R.string.main_page_member_test_title));
            tabNameText.setText(getString(R.string.main_page_exam_name));
            progressTab.setText(getString(R.string.main_page_accuracy_rate));
            timeTab.setText(getString(R.string.main_page_effective_time));
            // Exam and contest rows come from the user's own papers, which are carried inside the
            // GroupStatUser extra rather than in a separate list.
            if(!TextUtils.isEmpty(groupStatUser.getAvatar())){
                FrescoImageLoader.loadImage(groupStatUser.getAvatar(),avatarView);
            }
            if(!TextUtils.isEmpty(groupStatUser.getName())){
                userNameText.setText(groupStatUser.getName());
            }
            adapter.setPapers(groupStatUser.getPapers(),statisticType);
        }else if(statisticType==4){
            titleText.setText(getString(R.string.main_page_member_contest_title));
            tabNameText.setText(getString(R.string.main_page_contest_name));
            progressTab.setText(getString(R.string.main_page_accuracy_rate));
            timeTab.setText(getString(R.string.main_page_effective_time));
            if(!TextUtils.isEmpty(groupStatUser.getAvatar())){
                FrescoImageLoader.loadImage(groupStatUser.getAvatar(),avatarView);
            }
            if(!TextUtils.isEmpty(groupStatUser.getName())){
                userNameText.setText(groupStatUser.getName());
            }
            adapter.setPapers(groupStatUser.getPapers(),statisticType);
        }else if(statisticType==7){
            titleText.setText("练习统计");
            tabNameText.setText(getString(R.string.main_the_party_member));
            progressTab.setText(getString(R.string.main_practise_history));
            timeTab.setText(getString(R.string.main_practise_join_number));
            // The rows are the statistic's per-user list, and no header fields are filled for this
            // type.
            adapter.setUsersStatistics(practiseStatistic.getUsersStatisticsArrayList(),statisticType);
        }else if(statisticType==6){
            titleText.setText("任务统计");
            tabNameText.setText(getString(R.string.main_page_member_task_tab_task_name));
            progressTab.setText(getString(R.string.main_page_member_task_tab_progress));
            timeTab.setText(getString(R.string.main_period_have_time));
            if (!TextUtils.isEmpty(memberObj.getAvatar())) {
                FrescoImageLoader.loadImage(memberObj.getAvatar(), avatarView);
            }
            if (!TextUtils.isEmpty(memberObj.getName())) {
                // Only a non-empty name replaces the generic "任务统计" title with a per-member one.
                titleText.setText(memberObj.getName()+"的任务统计");
                userNameText.setText(memberObj.getName());
            }
            adapter.setMembers(missionList,statisticType);
        }
        // One redraw covers whichever setter ran; for an unmatched type the adapter is notified
        // with no data set here.
        adapter.notifyDataSetChanged();
        leftImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
