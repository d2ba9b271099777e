/*
 * Shows a paged, pull-to-refresh list of a group's meetings of one kind, chosen by the integer
 * extra "tag_meeting_type" (10 or 13), and opens photo or detail screens for tapped items. Data
 * enters through refreshList, which replaces the adapter's contents, and loadNextPage, which
 * appends using the timestamp of the last loaded meeting as a cursor; both are reached only
 * through the swipe layout's onRefresh and onLoadMore callbacks. For the move action, the group's
 * user list is fetched, each user is marked as host or attendee of the chosen meeting, and the
 * list goes to the detail screen. The latest refresh and load-more handles are kept so onDestroy
 * can cancel them.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.adapter.MeetingAdapter;
import com.ixletia.ui.listener.BatchListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.ValueErrorListener;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.photo.PhotoActivity;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

public class GroupMeetingPartyDayActivity extends BaseActivity implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener {

    ImageView backButton;
    RecyclerView recyclerView;

    TextView titleView, rightView, tipView;

    SwipeToLoadLayout swipeLayout;

    LinearLayoutManager layoutManager;

    MeetingAdapter adapter;

    DialogHelper dialogHelper;
    /**
     * Read from the launching intent; 10 and 13 are the only values the title, loaders and item
     * callbacks act on, and any other value leaves the title unset and makes refresh and load-more
     * send no request.
     */
    int meetingType = 0;

    User currentUser;

    /**
     * Used only for the group member lookup in onMove; activityLoader below serves both list
     * loads.
     */
    MeetingRequest groupUserLoader = new MeetingRequest();

    GroupVoteRequest activityLoader = new GroupVoteRequest();
    /**
     * Holds only the most recent page or refresh result, because each callback assigns it and no
     * call ever merges it.
     */
    ArrayList<GroupActivity> activities;

    /**
     * Each field keeps the handle from the last call of its kind; the previous handle is passed
     * back into the loader and the returned one replaces it, so onDestroy acts on the newest
     * request only.
     */
    Network.Cancelable refreshRequest, loadMoreRequest, detailRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler_view);
        // Must run before initViews, which reads meetingType to choose the title and relies on
        // dialogHelper existing before any request callback fires.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        dialogHelper = new DialogHelper(getSupportFragmentManager());
        meetingType = getIntent().getIntExtra("tag_meeting_type", 0);
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.tv_tip);

        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);

        rightView = (TextView) findViewById(R.id.tv_right);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

        // The right-hand toolbar action is unused on this screen.
        rightView.setVisibility(View.GONE);
        backButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new MeetingAdapter();
        recyclerView.setAdapter(adapter);

        // For example, meetingType 10 gets the democratic life meeting title and 13 the party
        // class title; other values keep whatever the layout shows.
        if (meetingType == 10)
            titleView.setText(getString(R.string.main_party_democratic_life_meeting));
        else if (meetingType == 13)
            titleView.setText(getString(R.string.main_party_class));

        // Read once here; every later request uses this user's uid, company and group, so
        // currentUser must be non-null by this point.
        currentUser = UserManager.getInstance().getUser();

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // Posted so the refreshing state is applied after the layout is attached; the list's first
        // contents come only from the onRefresh path, as nothing else calls refreshList.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // The adapter reports item actions through these callbacks; onRemoveAt and onDetach are
        // left empty, so those actions do nothing on this screen.
        adapter.setListener(new BatchListener() {
            @Override
            public void onIdsSelected(int position, ArrayList ids) {
                Intent intent = new Intent();
                // The tapped image's position and the full URL list travel together so
                // PhotoActivity can open at that image.
                intent.putExtra("image_current_index", position);
                intent.putStringArrayListExtra("image_url_list", ids);
                intent.setClass(getActivity(), PhotoActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onAttach(Object item, int position) {
                GroupActivity groupActivity = (GroupActivity) item;
                // The position argument is compared with the same 10 and 13 codes as meetingType,
                // and each maps to its own detail type: 10 opens type 11, 13 opens type 14, and
                // any other value opens nothing.
                if (position == 10) {
                    Intent intent = new Intent(GroupMeetingPartyDayActivity.this, GroupMeetingDetailActivity.class);
                    intent.putExtra("tag_group_detail_meeting", groupActivity);
                    intent.putExtra("tag_group_detail_meeting_type", 11);
                    startActivityForResult(intent, 0);
                } else if (position == 13) {
                    Intent intent = new Intent(GroupMeetingPartyDayActivity.this, GroupMeetingDetailActivity.class);
                    intent.putExtra("tag_group_detail_meeting", groupActivity);
                    intent.putExtra("tag_group_detail_meeting_type", 14);
                    startActivityForResult(intent, 0);
                }
            }

            @Override
            public void onRemoveAt(Object item, int position) {

            }

            @Override
            public void onDetach(Object item, int position) {

            }

            @Override
            public void onMove(Object parms, int position) {
                final GroupActivity groupActivity = (GroupActivity) parms;
                // The list item wraps a Meeting, and its host and attendee lists are compared
                // against group members by uid.
                final Meeting meeting = (Meeting) groupActivity.getObject();
                if (position == 10) {
                    // Fetches the current user's group members and reassigns detailRequest, whose
                    // previous handle is passed in; only onValue opens the detail screen, while
                    // onError shows a toast.
                    detailRequest = groupUserLoader.getRoomInfo(detailRequest, currentUser, dialogHelper, new ValueErrorListener() {
                        @Override
                        public void onValue(Object obj) {
                            GroupUserInfo gUserInfo = (GroupUserInfo) obj;
                            ArrayList<GroupUser> userList = gUserInfo.getUsers();
                            // mark the group's users who host or attend this meeting
                            for (int j = 0; j < userList.size(); j++) {
                                // In this branch getHost() must return a non-null list; the break
                                // stops after the first matching host, since one match already
                                // sets both flags.
                                for (int k = 0; k < meeting.getHost().size(); k++) {
                                    if (meeting.getHost().get(k).getUid().equals(userList.get(j).getUid())) {
                                        userList.get(j).setHost(true);
                                        userList.get(j).setJoin(true);
                                        break;
                                    }
                                }

                                // Attendees only gain the join flag; for example, a user whose uid
                                // appears only in attendees ends with host false and join true,
                                // while one found in both lists ends with both true.
                                for (int k = 0; k < meeting.getAttendees().size(); k++) {
                                    if (meeting.getAttendees().get(k).getUid().equals(userList.get(j).getUid())) {
                                        userList.get(j).setJoin(true);
                                    }
                                }
                            }
                            Intent intent = new Intent(GroupMeetingPartyDayActivity.this,
                                    GroupMeetingDetailActivity.class);
                            intent.putExtra("tag_group_detail_meeting_type", 12);
                            // the detail screen reads the marked users from GroupUserCache
                            GroupUserCache.setUsers(userList);
                            intent.putExtra("tag_choice_party_group_all_user", userList);
                            intent.putExtra("tag_group_detail_meeting", groupActivity);
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onError(String msg) {
                            CommonUtil.showToast(GroupMeetingPartyDayActivity.this, msg, 1000);
                        }
                    });
                } else if (position == 13) {
                    // Same member lookup as the code-10 branch, but it opens detail type 15
                    // instead of 12.
                    detailRequest = groupUserLoader.getRoomInfo(detailRequest, currentUser, dialogHelper, new ValueErrorListener() {
                        @Override
                        public void onValue(Object obj) {
                            GroupUserInfo gUserInfo = (GroupUserInfo) obj;
                            ArrayList<GroupUser> userList = gUserInfo.getUsers();
                            // mark the group's users who host or attend this meeting
                            for (int j = 0; j < userList.size(); j++) {
                                // Unlike the code-10 branch, a null host list is skipped here;
                                // getAttendees() must still be non-null.
                                if (meeting.getHost() != null)
                                    for (int k = 0; k < meeting.getHost().size(); k++) {
                                        if (meeting.getHost().get(k).getUid().equals(userList.get(j).getUid())) {
                                            userList.get(j).setHost(true);
                                            userList.get(j).setJoin(true);
                                        }
                                    }

                                for (int k = 0; k < meeting.getAttendees().size(); k++) {
                                    if (meeting.getAttendees().get(k).getUid().equals(userList.get(j).getUid())) {
                                        userList.get(j).setJoin(true);
                                    }
                                }
                            }
                            Intent intent = new Intent(GroupMeetingPartyDayActivity.this,
                                    GroupMeetingDetailActivity.class);
                            intent.putExtra("tag_group_detail_meeting_type", 15);
                            // the detail screen reads the marked users from GroupUserCache
                            GroupUserCache.setUsers(userList);
                            intent.putExtra("tag_group_detail_meeting", groupActivity);
                            intent.putExtra("tag_choice_party_group_all_user", userList);
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onError(String msg) {
                            CommonUtil.showToast(GroupMeetingPartyDayActivity.this, msg, 1000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the whole list with the first page; refresh passes an empty string in the argument
     * where loadNextPage passes the last meeting's timestamp.
     */
    public void refreshList() {
        if (meetingType == 10)
            refreshRequest = activityLoader.loadActivities(refreshRequest, currentUser.getUid(), currentUser.getCompany(),
                    currentUser.getGroup(), "LM", "", dialogHelper, new ListResultListener() {
                        @Override
                        public void onListLoaded(ArrayList data) {
                            activities = data;

                            // A null or empty result hides the list and shows the tip view;
                            // otherwise the reverse, so the two views are never shown together
                            // after a load.
                            if (activities == null || activities.size() == 0) {
                                swipeLayout.setVisibility(View.GONE);
                                tipView.setVisibility(View.VISIBLE);
                            } else {
                                swipeLayout.setVisibility(View.VISIBLE);
                                tipView.setVisibility(View.GONE);
                            }

                            // setData receives meetingType as well, so rows are built for the
                            // current kind of meeting.
                            adapter.setData(activities, meetingType);
                            adapter.notifyDataSetChanged();
                            // Stopping the refresh indicator in both onListLoaded and onError
                            // keeps the swipe layout from staying in its loading state.
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(String msg) {
                            CommonUtil.showToast(GroupMeetingPartyDayActivity.this, msg, 1000);
                            swipeLayout.setRefreshing(false);
                        }
                    });
        else if (meetingType == 13)
            refreshRequest = activityLoader.loadActivities(refreshRequest, currentUser.getUid(), currentUser.getCompany(),
                    currentUser.getGroup(), "PL", "", dialogHelper, new ListResultListener() {
                        @Override
                        public void onListLoaded(ArrayList data) {
                            activities = data;

                            if (activities == null || activities.size() == 0) {
                                swipeLayout.setVisibility(View.GONE);
                                tipView.setVisibility(View.VISIBLE);
                            } else {
                                swipeLayout.setVisibility(View.VISIBLE);
                                tipView.setVisibility(View.GONE);
                            }

                            adapter.setData(activities, meetingType);
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(String msg) {
                            CommonUtil.showToast(GroupMeetingPartyDayActivity.this, msg, 1000);
                            swipeLayout.setRefreshing(false);
                        }
                    });
    }

    public void loadNextPage() {
        // Stays 0 when the adapter has no meetings, so the request then carries the string "0";
        // otherwise it is the last meeting's timestamp, e.g. 1500 becomes "1500". The cursor is
        // therefore only correct if the adapter keeps meetings in the order the server returns
        // them.
        long lastTimeStamp = 0;
        if (adapter.getMeetings() != null && adapter.getMeetings().size() > 0)
            lastTimeStamp = adapter.getMeetings().get((adapter.getMeetings().size() - 1)).getTimeStamp();

        if (meetingType == 10)
            loadMoreRequest = activityLoader.loadActivities(loadMoreRequest, currentUser.getUid(), currentUser.getCompany(),
                    currentUser.getGroup(), "LM", "" + lastTimeStamp, dialogHelper, new ListResultListener() {
                        @Override
                        public void onListLoaded(ArrayList data) {
                            // The new page is appended, not swapped in, and the empty-tip check is
                            // not repeated here, so an empty page leaves the visible list
                            // unchanged.
                            activities = data;
                            adapter.appendData(activities, meetingType);
                            adapter.notifyDataSetChanged();
                            // Clears the load-more state on both success and failure, so the next
                            // pull-up can trigger onLoadMore again.
                            swipeLayout.setLoadingMore(false);
                        }

                        @Override
                        public void onError(String msg) {
                            CommonUtil.showToast(GroupMeetingPartyDayActivity.this, msg, 1000);
                            swipeLayout.setLoadingMore(false);
                        }
                    });
        else if (meetingType == 13)
            loadMoreRequest = activityLoader.loadActivities(loadMoreRequest, currentUser.getUid(), currentUser.getCompany(),
                    currentUser.getGroup(), "PL", "" + lastTimeStamp, dialogHelper, new ListResultListener() {
                        @Override
                        public void onListLoaded(ArrayList data) {
                            activities = data;
                            adapter.appendData(activities, meetingType);
                            adapter.notifyDataSetChanged();
                            swipeLayout.setLoadingMore(false);
                        }

                        @Override
                        public void onError(String msg) {
                            CommonUtil.showToast(GroupMeetingPartyDayActivity.this, msg, 1000);
                            swipeLayout.setLoadingMore(false);
                        }
                    });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener in initViews.
        if (v.getId() == R.id.iv_left) {
            onBackPressed();
        }
    }

    /**
     * Results from the photo and detail screens, all started with request code 0, are ignored, so
     * the list is not reloaded when those screens close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests still pending; detailRequest is not included in these checks.
        if (refreshRequest != null && !refreshRequest.isCanceled())
            refreshRequest.cancel();

        if (loadMoreRequest != null && !loadMoreRequest.isCanceled())
            loadMoreRequest.cancel();

        // Resets the swipe indicators so the layout is not left in a loading state once the
        // activity is destroyed.
        if (swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);

        if (swipeLayout.isLoadingMore())
            swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }
}
