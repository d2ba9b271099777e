/*
 * Shows a group's per-member statistics for the statistic type chosen by the launching intent's
 * "tag_statistic_type" extra, in a pull-to-refresh list that can be re-sorted by a time column or
 * a progress column. onCreate reads the type first, because initViews uses it to set the titles
 * and tab labels and then triggers the first refresh. onRefresh picks a TaskDataRequests loader
 * for the type, hands the result to ManageStatAdapter and re-sorts with the default order. Header
 * taps go through onClick to sortMembers, which sorts the adapter's list in place and updates the
 * arrow icons, and tapping a row opens MemberMissionDetailActivity with extras that depend on the
 * row's class.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupStatPapers;
import com.ixletia.bean.GroupStatUser;
import com.ixletia.bean.MemberManageObj;
import com.ixletia.bean.PrectiseStatistic;
import com.ixletia.ui.adapter.ManageStatAdapter;
import com.ixletia.ui.listener.GroupStatPapersListener;
import com.ixletia.ui.listener.IndexedListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.MemberManageListListener;
import com.ixletia.ui.listener.PrectiseStatisticListener;
import com.ixletia.ui.view.dataRequest.TaskDataRequests;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import utils.CommonUtil;
import utils.DialogHelper;

public class MemberManageActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
	//header
	ImageView leftImage;
	TextView titleText;
	TextView timeTab;
	TextView progressTab;
    ImageView timeOrderIcon;
    ImageView progressOrderIcon;
    //list
	SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    ManageStatAdapter adapter;
	LinearLayoutManager layoutManager;
    RelativeLayout commonLayout;
    RelativeLayout practiseLayout;

	//data
	DialogHelper pagerAdapter;

	/**
	 * Sort codes stored in sortOrder; they are compile-time constants so the comparators' switch
	 * statements can use them as case labels. sortDefault is progress descending, sortProgress is
	 * progress ascending, and the two time codes sort the time column.
	 */
	final int sortDefault = 1;
	final int sortProgress = 2;
	final int sortTimeDesc = 3;
	final int sortTimeAsc = 4;
	/**
	 * -1 means no sort has been chosen yet; the comparators and updateSortIcons treat it like
	 * sortDefault, and every successful refresh replaces it with sortDefault.
	 */
	int sortOrder = -1;
	/**
	 * Selects the statistic kind: types 1, 2, 5, 6 and 8 list MemberManageObj rows, 3 and 4 list
	 * GroupStatUser rows, and 7 lists PrectiseStatistic rows. It stays 0 if the intent has no
	 * extra, and 0 matches no branch in initViews or onRefresh.
	 */
	int statisticType = 0;

	//call back
	private Network.Cancelable moreCancelable;
	/**
	 * Each request call receives the previous handle, and its returned handle overwrites the
	 * field, so onDestroy can cancel the latest request of each kind.
	 */
	private Network.Cancelable refreshCancelable;

	final String stateKey = "save_sort_state";
	final String adapterDataKey = "save_adapter_data";
	final String taskCountKey = "save_task_count_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_member_manage);
        loadIntentData();
        initViews(savedInstanceState);
	}

	//加载意图数据
	public void loadIntentData()
	{
        // Read before initViews, since the titles, the layouts and the refresh loader all branch
        // on this value.
        statisticType = (getIntent().getIntExtra("tag_statistic_type", 0));
        // Built here so it already exists when a row click hands it to loadMemberDetail.
        pagerAdapter = new DialogHelper(getSupportFragmentManager());
    }

	//初始化视图
    private void initViews(Bundle savedInstanceState)
    {
        leftImage = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
		timeTab = (TextView) findViewById(R.id.tv_tab_time);
		progressTab = (TextView) findViewById(R.id.tv_tab_progress);
		timeOrderIcon = (ImageView) findViewById(R.id.iv_order_time);
		progressOrderIcon = (ImageView) findViewById(R.id.iv_order_progress);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        commonLayout = (RelativeLayout) findViewById(R.id.ll_common);
        practiseLayout = (RelativeLayout) findViewById(R.id.ll_prectise);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
        adapter=new ManageStatAdapter();
		recyclerView.setAdapter(adapter);
        // The row's class decides what the detail screen gets. A MemberManageObj needs its mission
        // list fetched first, while GroupStatUser and PrectiseStatistic rows are passed as they
        // are. The extra keys must match the ones MemberMissionDetailActivity reads.
        adapter.setListener(new IndexedListener() {
            @Override
            public void onItemClick(final Object item, final int index) {
                if (item instanceof MemberManageObj) {
                    //加载数据后跳转详情页
                    moreCancelable = TaskDataRequests.loadMemberDetail(statisticType,(MemberManageObj) item,pagerAdapter, moreCancelable, new ListResultListener() {
                        @Override
                        public void onListLoaded(ArrayList data) {
                            Intent intent=new Intent(MemberManageActivity.this,MemberMissionDetailActivity.class);
                            intent.putExtra("tag_statistic_type",statisticType);
                            intent.putExtra("tag_member_mission_obj",(MemberManageObj)item);
                            // The loaded list travels as a Serializable extra, and the detail
                            // screen casts it back to ArrayList<MemberMissionObj>.
                            intent.putExtra("tag_member_mission_obj_list",data);
                            startActivity(intent);
                        }
                        @Override
                        public void onError(String error) {
                            CommonUtil.showToast(MemberManageActivity.this,error,1000);
                        }
                    });
                } else if(item instanceof GroupStatUser) {
                    Intent intent=new Intent(MemberManageActivity.this,MemberMissionDetailActivity.class);
                    intent.putExtra("tag_statistic_type",statisticType);
                    intent.putExtra("tag_group_stat_paper",(GroupStatUser)item);
                    startActivity(intent);
                }else if(item instanceof PrectiseStatistic){
                    Intent intent=new Intent(MemberManageActivity.this,MemberMissionDetailActivity.class);
                    intent.putExtra("tag_statistic_type",statisticType);
                    intent.putExtra("tag_practise_paper",(PrectiseStatistic)item);
                    startActivity(intent);
                }
            }
        });
        // Types 1 and 8 share one layout and differ only in the title and the time-column label:
        // type 1 uses the effect-time string and type 8 the listen-time string.
        if(statisticType==1||statisticType==8){
            if(statisticType==8){
                titleText.setText("音频任务统计");
            }else{
                titleText.setText("图书任务统计");
            }
            progressTab.setText(getString(R.string.main_page_manage_member_tab_total_progress));
            timeTab.setText(statisticType==1?getString(R.string.main_page_manage_member_tab_effect_time):getString(R.string.main_page_manage_member_tab_effect_listen_time));
            commonLayout.setVisibility(View.VISIBLE);
            practiseLayout.setVisibility(View.GONE);
        }else if(statisticType==2){
            titleText.setText(getString(R.string.main_book_recommend_statistic));
            progressTab.setText(getString(R.string.main_page_book_recommend_total_progress));
            timeTab.setText(getString(R.string.main_page_manage_member_tab_effect_time));
            commonLayout.setVisibility(View.VISIBLE);
            practiseLayout.setVisibility(View.GONE);
        }else if(statisticType==3){
            titleText.setText(getString(R.string.main_test_statistic));
            progressTab.setText(getString(R.string.main_page_answer_question_accuracy_rate));
            timeTab.setText(getString(R.string.main_page_answer_question_time));
            commonLayout.setVisibility(View.VISIBLE);
            practiseLayout.setVisibility(View.GONE);
        }else if(statisticType==4){
            titleText.setText(getString(R.string.main_contest_statistic));
            progressTab.setText(getString(R.string.main_page_answer_question_accuracy_rate));
            timeTab.setText(getString(R.string.main_page_answer_question_time));
            commonLayout.setVisibility(View.VISIBLE);
            practiseLayout.setVisibility(View.GONE);
        }else if(statisticType==5){
            titleText.setText("推荐阅读统计");
            progressTab.setText(getString(R.string.main_page_manage_member_tab_total_progress));
            timeTab.setText(getString(R.string.main_page_manage_member_tab_effect_time));
        }else if(statisticType==6){
            titleText.setText("学时任务统计");
            progressTab.setText(getString(R.string.main_page_manage_member_tab_total_progress));
            timeTab.setText("已获总学时");
        }else if(statisticType==7){
            titleText.setText("练习统计");
            commonLayout.setVisibility(View.GONE);
            practiseLayout.setVisibility(View.VISIBLE);
        }
		leftImage.setOnClickListener(this);
		timeTab.setOnClickListener(this);
		progressTab.setOnClickListener(this);
		progressOrderIcon.setOnClickListener(this);
		timeOrderIcon.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		// Each loader returns the whole list at once, so only pull-down refresh is used and there
		// is no paging.
		swipeLayout.setLoadMoreEnabled(false);
		// Posting defers the call until the layout is attached; the list itself is filled by
		// onRefresh, the listener registered just above.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
    }

	//点击触发
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				onBackPressed();
				break;
			// The time header cycles its order: it goes to ascending unless the order is already
			// ascending. From any other state the first tap gives ascending, the next gives
			// descending, then ascending again.
			case R.id.tv_tab_time:
			case R.id.iv_order_time:
				if (sortOrder == sortTimeAsc)
					sortMembers(sortTimeDesc);
				else
					sortMembers(sortTimeAsc);
				break;
			// The progress header toggles between sortProgress (ascending) and sortDefault
			// (descending). Because every refresh leaves sortDefault, the first tap after loading
			// gives ascending.
			case R.id.tv_tab_progress:
			case R.id.iv_order_progress:
				if (sortOrder == sortProgress)
					sortMembers(sortDefault);
				else
					sortMembers(sortProgress);
				break;
		}
	}

    //成员排序
    private void sortMembers(int type)
    {
		// Set before sorting because the comparators read this field, not the argument, at compare
		// time.
		this.sortOrder = type;
        // Only the member types sort MemberManageObj rows, and lists of zero or one item are left
        // alone. Type 7 falls through both branches, so for it only the icons change.
        if((statisticType==2||statisticType==1||statisticType==6||statisticType==5||statisticType==8)
            &&adapter!=null&&adapter.getMembers()!=null&&adapter.getMembers().size()>1){
            Collections.sort(adapter.getMembers(), new Comparator<MemberManageObj>() {
                @Override
                public int compare(MemberManageObj a, MemberManageObj b) {
                    switch (sortOrder) {
                        case sortProgress://进度
                            // Ascending by progress: for progress 30 and 80 the result is 30-80 =
                            // -50, so 30 comes first.
                            return a.getProcess() - b.getProcess();
                        case sortTimeDesc://有效时间 逆序
                            // Larger effective time first: with a=45 and b=120 the result is 1, so
                            // a sorts after b.
                            int timeResultDesc = b.getEffectiveTime() > a.getEffectiveTime() ? 1 : (b.getEffectiveTime() < a.getEffectiveTime() ? -1 : 0);
                            return timeResultDesc;
                        case sortTimeAsc://有效时间 正序
                            int timeResultAsc = a.getEffectiveTime() > b.getEffectiveTime() ? 1 : (a.getEffectiveTime() < b.getEffectiveTime() ? -1 : 0);
                            return timeResultAsc;
                        case -1:// 默认情况——初始条件
                        case sortDefault://进度 逆序
                        default:
                            // The default and unset orders sort progress descending: a=30 and b=80
                            // give 50, so 80 comes first.
                            return b.getProcess() - a.getProcess();
                    }
                }
            });
            adapter.notifyDataSetChanged();
		}else if((statisticType==3||statisticType==4)
                &&adapter!=null&&adapter.getGroupStats()!=null&&adapter.getGroupStats().size()>1){
            Collections.sort(adapter.getGroupStats(), new Comparator<GroupStatUser>() {
                @Override
                public int compare(GroupStatUser a, GroupStatUser b) {
                    switch (sortOrder) {
                        case sortProgress://正确率
                            return a.getMark() - b.getMark();
                        case sortTimeDesc://有效时间——答题时间 逆序
                            int timeResultDesc = b.getCost() > a.getCost() ? 1 : (b.getCost() < a.getCost() ? -1 : 0);
                            return timeResultDesc;
                        case sortTimeAsc://有效时间——答题时间 正序
                            int timeResultAsc = a.getCost() > b.getCost() ? 1 : (a.getCost() < b.getCost() ? -1 : 0);
                            return timeResultAsc;
                        case -1:// 默认情况——初始条件
                        case sortDefault://进度 逆序
                        default:
                            return b.getMark()- a.getMark();
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }
        // Runs whether or not a list was sorted, so the icons always reflect the chosen order.
        updateSortIcons(sortOrder);
	}

	//更新排序图标 升降序
    private void updateSortIcons(int sortOrder)
    {
        switch (sortOrder) {
            case sortProgress:
                timeOrderIcon.setImageResource(R.drawable.ic_order_none);
                progressOrderIcon.setImageResource(R.drawable.ic_order_asc);
                break;
            case sortTimeAsc:
                timeOrderIcon.setImageResource(R.drawable.ic_order_asc);
                progressOrderIcon.setImageResource(R.drawable.ic_order_none);
                break;
            case sortTimeDesc:
                timeOrderIcon.setImageResource(R.drawable.ic_order_desc);
                progressOrderIcon.setImageResource(R.drawable.ic_order_none);
                break;
            case -1:// 默认情况——初始条件
            case sortDefault:
            default:
                timeOrderIcon.setImageResource(R.drawable.ic_order_none);
                progressOrderIcon.setImageResource(R.drawable.ic_order_desc);
                break;
        }
    }

	//刷新
	@Override
	public void onRefresh() {
		// The current user is read once per refresh and passed to whichever loader runs.
		final User user = UserManager.getInstance().getUser();
		// Each type picks its loader: 3 and 4 use group statistics, 7 uses practice statistics,
		// and the rest use task members with the type code. On success the spinner stops, the data
		// is stored and the list is re-sorted with sortDefault, which replaces any order the user
		// chose.
		if(statisticType==3){
			refreshCancelable = TaskDataRequests.loadGroupStatistics(3, refreshCancelable, user, new GroupStatPapersListener() {
                @Override
                public void onStatLoaded(GroupStatPapers users) {
                    swipeLayout.setRefreshing(false);
                    adapter.setGroupStats(users.getUsers(),3);
                    sortMembers(sortDefault);
                }

                @Override
                public void onError(String error) {
                    // A failed group statistics load only stops the spinner; unlike the member and
                    // practice loaders, it shows no toast.
                    swipeLayout.setRefreshing(false);
                }
            });
		}else if(statisticType==4){
			refreshCancelable = TaskDataRequests.loadGroupStatistics(4, refreshCancelable, user, new GroupStatPapersListener() {
                @Override
                public void onStatLoaded(GroupStatPapers users) {
                    swipeLayout.setRefreshing(false);
                    adapter.setGroupStats(users.getUsers(),4);
                    sortMembers(sortDefault);
                }
                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                }
            });
		} else if(statisticType==1){
			refreshCancelable = TaskDataRequests.loadTaskMembers(1, refreshCancelable, user, new MemberManageListListener() {
                @Override
                public void onMembersLoaded(ArrayList<MemberManageObj> data, int pageIndex) {
                    swipeLayout.setRefreshing(false);
                    // The pageIndex from the loader goes to the adapter together with the type
                    // code.
                    adapter.setMembers(data,pageIndex,1);
                    sortMembers(sortDefault);
                }
                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                    CommonUtil.showToast(MemberManageActivity.this,error,1000);
                }
            });
		}else if(statisticType==2){
			refreshCancelable = TaskDataRequests.loadTaskMembers(2, refreshCancelable, user, new MemberManageListListener() {
                @Override
                public void onMembersLoaded(ArrayList<MemberManageObj> data, int pageIndex) {
                    swipeLayout.setRefreshing(false);
                    adapter.setMembers(data,pageIndex,2);
                    sortMembers(sortDefault);
                }
                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                    CommonUtil.showToast(MemberManageActivity.this,error,1000);
                }
            });
		}else if(statisticType==5){
            refreshCancelable = TaskDataRequests.loadTaskMembers(5, refreshCancelable, user, new MemberManageListListener() {
                @Override
                public void onMembersLoaded(ArrayList<MemberManageObj> data, int pageIndex) {
                    swipeLayout.setRefreshing(false);
                    adapter.setMembers(data,pageIndex,5);
                    sortMembers(sortDefault);
                }

                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                    CommonUtil.showToast(MemberManageActivity.this,error,1000);
                }
            });
        }else if(statisticType==6){
            refreshCancelable = TaskDataRequests.loadTaskMembers(6, refreshCancelable, user, new MemberManageListListener() {
                @Override
                public void onMembersLoaded(ArrayList<MemberManageObj> data, int pageIndex) {
                    swipeLayout.setRefreshing(false);
                    adapter.setMembers(data,pageIndex,6);
                    sortMembers(sortDefault);
                }

                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                    CommonUtil.showToast(MemberManageActivity.this,error,1000);
                }
            });
        }else if(statisticType==7){
            refreshCancelable = TaskDataRequests.loadPrectiseStatistics(refreshCancelable, user, new PrectiseStatisticListener() {
                @Override
                public void onStatisticsLoaded(ArrayList<PrectiseStatistic> data) {
                    swipeLayout.setRefreshing(false);
                    // sortMembers has no branch for practice rows, so the adapter is redrawn here
                    // directly and no sort is applied.
                    adapter.setPractiseStats(data,7);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                    CommonUtil.showToast(MemberManageActivity.this,error,1000);
                }
            });
        }else if(statisticType==8){
            refreshCancelable = TaskDataRequests.loadTaskMembers(8, refreshCancelable, user, new MemberManageListListener() {
                @Override
                public void onMembersLoaded(ArrayList<MemberManageObj> data, int pageIndex) {
                    swipeLayout.setRefreshing(false);
                    adapter.setMembers(data,pageIndex,8);
                    sortMembers(sortDefault);
                }

                @Override
                public void onError(String error) {
                    swipeLayout.setRefreshing(false);
                    CommonUtil.showToast(MemberManageActivity.this,error,1000);
                }
            });
        }
	}

	//摧毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending detail and refresh requests are cancelled when the screen goes away; the
		// isCanceled check skips handles already cancelled.
		if (moreCancelable != null && !moreCancelable.isCanceled())
			moreCancelable.cancel();
		if (refreshCancelable != null && !refreshCancelable.isCanceled())
			refreshCancelable.cancel();
		if(swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
	}
}
