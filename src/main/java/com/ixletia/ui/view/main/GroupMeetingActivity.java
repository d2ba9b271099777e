/*
 * Shows a pull-to-refresh, paged list of one kind of group meeting, chosen by the integer meeting
 * type passed in the launching intent (1, 6 or 7). onCreate reads the extras, then initViews sets
 * the title, shows or hides the create and draft buttons from the user's rights, registers a
 * broadcast receiver and starts a refresh. The swipe layout calls onRefresh and onLoadMore, which
 * send meetingRequest queries and feed the adapter. Adapter callbacks open the detail or photo
 * screens, or confirm and toggle a meeting's recommended flag. The receiver and onActivityResult
 * may change meetingType and trigger a new refresh; onDestroy unregisters the receiver and cancels
 * pending requests.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.adapter.MeetingAdapter;
import com.ixletia.ui.listener.BatchListener;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.listener.ValueErrorListener;
import com.ixletia.ui.view.dataRequest.GroupDataRequests;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.photo.PhotoActivity;
import com.a.analytics.Analytics;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The swipe layout calls back through the OnRefreshListener and OnLoadMoreListener interfaces, and
 * the header buttons through View.OnClickListener.
 */
public class GroupMeetingActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    ImageView leftIcon;
    TextView titleView;
    TextView rightButton;
    TextView rightSecondButton;
    RecyclerView recyclerView;
    SwipeToLoadLayout swipeLayout;
    TextView emptyTipView;
    MeetingAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Holds whatever list was handled last: a full refresh result, only the latest load-more page,
     * or the adapter's list after a recommend toggle. It is not kept as the whole displayed list.
     */
    ArrayList<GroupActivity> meetings;
    /**
     * Used only by toggleRecommend. Like the other request handles, it is passed back into the
     * request method and replaced by that method's return value, and it is cancelled in onDestroy.
     */
    Network.Cancelable listRequest;
    DialogHelper dialogManager;
    Network.Cancelable refreshRequest;
    Network.Cancelable createRequest;
    Network.Cancelable loadMoreRequest;
    User currentUser;
    /**
     * Only the values 1, 6 and 7 pick a title, a create rule and a request code. For any other
     * value, refreshList and loadMoreList send no request.
     */
    int meetingType = 0; // Meeting Type
    /**
     * The value 2 hides the create button and selects a different empty-list tip. The value is
     * also forwarded to the detail screen.
     */
    int fromGroupActivity = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_swipe_recycler);
        // Must run before initViews, because initViews reads meetingType and fromGroupActivity and
        // every request needs dialogManager.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras(){
        dialogManager = new DialogHelper(getSupportFragmentManager());
        // Both extras default to 0 when the launching intent does not carry them.
        meetingType = getIntent().getIntExtra("tag_meeting_type", 0);
        fromGroupActivity = getIntent().getIntExtra("type_from_group_activity", 0);
    }

    private void initViews() {
        emptyTipView = (TextView) findViewById(R.id.tv_null_tip);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightSecondButton = (TextView) findViewById(R.id.tv_right_second);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        rightButton.setText(getString(R.string.main_create));
        rightSecondButton.setText(getString(R.string.main_draft_box));
        rightButton.setOnClickListener(this);
        rightSecondButton.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MeetingAdapter();
        recyclerView.setAdapter(adapter);
        // Set title
        if(meetingType == 1){
            titleView.setText(getString(R.string.main_three_meeting_one_class));
        }else if(meetingType == 7){
            titleView.setText(getString(R.string.main_party_democratic_life_meeting));
        }else if(meetingType == 6){
            titleView.setText(getString(R.string.main_party_day_activities));
        }
        // Hide create button
        currentUser = UserManager.getInstance().getUser();
        // In this branch only the create button is hidden. The draft button keeps the visibility
        // set in the layout.
        if (fromGroupActivity == 2) {
            rightButton.setVisibility(View.GONE);
            emptyTipView.setText(getString(R.string.main_group_publish_no_event));
        } else {
            emptyTipView.setText(getString(R.string.main_no_group_content));
            // Both buttons are shown when the user is chief or the power map holds Boolean.TRUE
            // for this type's key. A missing key, a null value or a null map counts as no right,
            // because Boolean.TRUE.equals returns false for them.
            if (meetingType == 7) { // 生活会
                if ((currentUser != null && currentUser.isChief())|| (GroupPowerModel.getInstance().getMap()!= null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("LM"))))  {
                    rightButton.setVisibility(View.VISIBLE);
                    rightSecondButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                    rightSecondButton.setVisibility(View.GONE);
                }
            } else if (meetingType == 6) { // 党日活动
                if ((currentUser != null && currentUser.isChief())|| (GroupPowerModel.getInstance().getMap()!= null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("DA"))))  {
                    rightButton.setVisibility(View.VISIBLE);
                    rightSecondButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                    rightSecondButton.setVisibility(View.GONE);
                }
            }else if (meetingType == 1) { // 三会一课
                // Type 1 accepts any one of four power keys, so a user holding only "PL" = TRUE
                // still sees both buttons.
                if ((currentUser != null && currentUser.isChief()) || (GroupPowerModel.getInstance().getMap()!= null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GM"))) || (GroupPowerModel.getInstance().getMap()!= null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("CM"))) || (GroupPowerModel.getInstance().getMap()!= null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("TM"))) || (GroupPowerModel.getInstance().getMap()!= null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("PL")))) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightSecondButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                    rightSecondButton.setVisibility(View.GONE);
                }
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("tag_broadcast_receive_create");
        // Paired with unregisterReceiver in onDestroy. Each broadcast with this action reloads the
        // list.
        registerReceiver(refreshReceiver, filter);
        adapter.setListener(new BatchListener() {
            @Override
            public void onMove(Object bean, int pos) {

            }

            @Override
            public void onRemoveAt(Object bean, int pos) {

            }

            // Here the int argument selects the meeting kind, not a list position. It is mapped to
            // the detail screen's type code: 1 stays 1, 7 becomes 8 and 6 stays 6. Any other value
            // opens nothing.
            @Override
            public void onAttach(Object bean, int pos) {
                GroupActivity groupActivity = (GroupActivity) bean;
                if (pos == 1) {
                    Intent intent = new Intent(GroupMeetingActivity.this, GroupMeetingDetailActivity.class);
                    intent.putExtra("tag_group_detail_meeting", groupActivity);
                    intent.putExtra("tag_group_detail_meeting_type", 1);
                    intent.putExtra("type_from_group_activity", fromGroupActivity);
                    // Started for a result, so onActivityResult can trigger a refresh when the
                    // detail screen returns result code 13011.
                    startActivityForResult(intent, 0);
                } else if (pos == 7) {
                    Intent intent = new Intent(GroupMeetingActivity.this, GroupMeetingDetailActivity.class);
                    intent.putExtra("tag_group_detail_meeting", groupActivity);
                    intent.putExtra("tag_group_detail_meeting_type", 8);
                    intent.putExtra("type_from_group_activity", fromGroupActivity);
                    startActivityForResult(intent, 0);
                } else if (pos == 6) {
                    Intent intent = new Intent(GroupMeetingActivity.this, GroupMeetingDetailActivity.class);
                    intent.putExtra("tag_group_detail_meeting", groupActivity);
                    intent.putExtra("tag_group_detail_meeting_type", 6);
                    intent.putExtra("type_from_group_activity", fromGroupActivity);
                    startActivityForResult(intent, 0);
                }
            }

            @Override
            public void onDetach(final Object bean, final int pos) {
                // The toggle runs only after the user confirms in showConfirmDialog. The bean and
                // int are passed through unchanged to toggleRecommend.
                showConfirmDialog(getString(R.string.main_group_recommend_company), bean, pos);
            }

            @Override
            public void onIdsSelected(int pos, ArrayList ids) {
                Intent intent = new Intent();
                intent.putExtra("image_current_index", pos);
                intent.putStringArrayListExtra("image_url_list", ids);
                intent.setClass(getActivity(), PhotoActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        // Posted so it runs after the layout is attached. Turning refreshing on makes the swipe
        // layout call onRefresh, which loads the first page, so this is the initial load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    // Notify refresh
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("tag_broadcast_receive_create")) {
                // The broadcast may switch which meeting type is listed. Title and button
                // visibility are not updated to match; only the next refresh uses the new type.
                meetingType = intent.getIntExtra("tag_meeting_type", 0);
                swipeLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Shared by refreshList and loadMoreList. Only the type code string and the paging argument
     * differ between their calls.
     */
    GroupVoteRequest meetingRequest = new GroupVoteRequest();

    // Recommend
    private void toggleRecommend(final Object bean, final int pos) {
        GroupDataRequests groupDataRequests = new GroupDataRequests();
        final GroupActivity groupActivity = (GroupActivity) bean;
        // Returns silently when there is no tag ID or meeting ID. The casts require the wrapped
        // object to be a Meeting.
        if (groupActivity == null || TextUtils.isEmpty(groupActivity.getTagID()) || TextUtils.isEmpty(((Meeting) groupActivity.getObject()).getId())) {
            return;
        }
        listRequest = groupDataRequests.recommendActivity(listRequest, groupActivity.getTagID(), ((Meeting) groupActivity.getObject()).getId(), dialogManager, currentUser, new StringActionListener() {

            @Override
            public void onAccept(String message) {
                CommonUtil.showToast(GroupMeetingActivity.this, message, 1000);
                meetings = adapter.getMeetings();
                if (meetings == null) {
                    return;
                }
                // Matches by meeting ID, stops at the first hit, and puts the flipped
                // groupActivity at that index. If no ID matches, only the toast is shown and the
                // list is left as it was.
                for (int i = 0; i < meetings.size(); i++) {
                    if (((Meeting) meetings.get(i).getObject()).getId().equals(((Meeting) (groupActivity.getObject())).getId())) {
                        groupActivity.setRecommended(!groupActivity.isRecommended());
                        meetings.set(i, groupActivity);
                        adapter.setData(meetings, pos);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            @Override
            public void onReject(String errMessage) {
                CommonUtil.showToast(GroupMeetingActivity.this, errMessage, 1000);
            }
        });
    }

    private void showConfirmDialog(String title, final Object bean, final int pos) {
        // Any dialog already shown under the same tag is dismissed first, so at most one
        // confirmation is open at a time.
        confirmDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                title, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {

            @Override
            public void onPositive(DialogFragment dialog) {
                // The request is started before the dialog is dismissed. Its result arrives later
                // through the StringActionListener in toggleRecommend.
                toggleRecommend(bean, pos);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    EditDialogFragment confirmDialog;

    /**
     * Each branch sends the same query with its own type code ("31", "LM" or "DA") and an empty
     * paging argument. loadMoreList sends the last item's timestamp in that position. The result
     * replaces the adapter's data.
     */
    public void refreshList() {
        if(meetingType == 1){
            refreshRequest = meetingRequest.loadActivities(refreshRequest, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "31", "", dialogManager, new ListResultListener() {

                @Override
                public void onListLoaded(ArrayList list) {
                    meetings = list;
                    // A null or empty result hides the list and shows the empty tip. The adapter
                    // still receives the result, so old rows are not kept.
                    if (meetings == null || meetings.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    }
                    adapter.setData(meetings, meetingType);
                    adapter.notifyDataSetChanged();
                    // The refresh indicator is cleared on both the success and the error path.
                    // Otherwise the swipe layout would stay in refreshing state.
                    swipeLayout.setRefreshing(false);
                }

                @Override
                public void onError(String errorMessage) {
                    CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                    swipeLayout.setRefreshing(false);
                }
            });

        } else if(meetingType == 7){

            refreshRequest = meetingRequest.loadActivities(refreshRequest, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "LM", "", dialogManager, new ListResultListener() {

                @Override
                public void onListLoaded(ArrayList list) {
                    meetings = list;
                    if (meetings == null || meetings.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    }
                    adapter.setData(meetings, meetingType);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                }

                @Override
                public void onError(String errorMessage) {
                    CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                    swipeLayout.setRefreshing(false);
                }
            });
        } else if(meetingType == 6){

            refreshRequest = meetingRequest.loadActivities(refreshRequest, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "DA", "", dialogManager, new ListResultListener() {

                @Override
                public void onListLoaded(ArrayList list) {
                    meetings = list;
                    if (meetings == null || meetings.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    }
                    adapter.setData(meetings, meetingType);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                }

                @Override
                public void onError(String errorMessage) {
                    CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    public void loadMoreList() {
        // The paging argument is the timestamp of the adapter's last item, sent as a decimal
        // string. For example, a last item with timestamp 1500 sends "1500". It is 0 when the
        // adapter is empty.
        long time = 0;
        if (adapter.getMeetings() != null && adapter.getMeetings().size() > 0) {
            time = adapter.getMeetings().get(adapter.getMeetings().size() - 1).getTimeStamp();
        }

        if(meetingType == 1){
            loadMoreRequest = meetingRequest.loadActivities(loadMoreRequest, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "31", time + "", dialogManager, new ListResultListener() {

                @Override
                public void onListLoaded(ArrayList list) {
                    // The page is appended without switching the empty tip, so a refresh that
                    // showed the tip keeps it after a load-more.
                    meetings = list;
                    adapter.appendData(meetings, meetingType);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setLoadingMore(false);
                }

                @Override
                public void onError(String errorMessage) {
                    CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                    // Clearing load-more state on error lets the user pull up and try again.
                    swipeLayout.setLoadingMore(false);
                }
            });
        } else if(meetingType == 7){

            loadMoreRequest = meetingRequest.loadActivities(loadMoreRequest, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "LM", time + "", dialogManager, new ListResultListener() {

                @Override
                public void onListLoaded(ArrayList list) {
                    meetings = list;
                    adapter.appendData(meetings, meetingType);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setLoadingMore(false);
                }

                @Override
                public void onError(String errorMessage) {
                    CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                    swipeLayout.setLoadingMore(false);
                }
            });
        } else if(meetingType == 6){

            loadMoreRequest = meetingRequest.loadActivities(loadMoreRequest, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "DA", time + "", dialogManager, new ListResultListener() {

                @Override
                public void onListLoaded(ArrayList list) {
                    meetings = list;
                    adapter.appendData(meetings, meetingType);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setLoadingMore(false);
                }

                @Override
                public void onError(String errorMessage) {
                    CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                    swipeLayout.setLoadingMore(false);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Used only by the type 7 branch, and created anew on every click.
        MeetingRequest newMeetingRequest = new MeetingRequest();
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Types 1 and 6 open a tag-choice screen at once. Type 7 first fetches room info
                // and opens the detail screen with type 9 only when that fetch succeeds.
                if (meetingType == 1) {
                    Intent intent = new Intent(this, ChoiceTagActivity.class);
                    startActivityForResult(intent, 0);
                    Map<String, Object> params = new HashMap<>();
                    params.put("model_name", "三会一课");
                    params.put("model_iid", "1");
                    // The uid is read again from UserManager here, not from currentUser.
                    params.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(v.getContext(), "create_meeting", params);

                } else if (meetingType == 7) {
                    createRequest = newMeetingRequest.getRoomInfo(createRequest, currentUser, dialogManager, new ValueErrorListener() {

                        @Override
                        public void onValue(Object object) {
                            ArrayList<GroupUser> users = ((GroupUserInfo) object).getUsers();
                            Intent intent = new Intent(GroupMeetingActivity.this, GroupMeetingDetailActivity.class);
                            // Type 9 is one of the codes that onActivityResult maps back to
                            // meeting type 7.
                            intent.putExtra("tag_group_detail_meeting_type", 9);
                            // the users are handed over through GroupUserCache, not through the intent
                            GroupUserCache.setUsers(users);
                            startActivityForResult(intent, 0);
                            Map<String, Object> params = new HashMap<>();
                            params.put("model_name", "民主生活会");
                            params.put("model_iid", "2");
                            params.put("uid", UserManager.getInstance().getUser().getUid());
                            Analytics.trackEvent(v.getContext(), "create_meeting", params);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            CommonUtil.showToast(GroupMeetingActivity.this, errorMessage, 1000);
                        }
                    });

                } else if(meetingType == 6){
                    Intent intent = new Intent(this, ChoicePartyDayTagActivity.class);
                    startActivityForResult(intent, 0);
                    Map<String, Object> params = new HashMap<>();
                    params.put("model_name", "党日活动");
                    params.put("model_iid", "4");
                    params.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(v.getContext(), "create_meeting", params);

                }

                break;
            case R.id.tv_right_second:
                // The draft screen gets its own type codes: 1 becomes 17, 6 becomes 23 and 7
                // becomes 22. It is started without a result, so returning from it does not
                // refresh this list.
                Intent intent = new Intent(this, GroupMeetingDraftActivity.class);
                if (meetingType == 1) {
                    intent.putExtra("tag_meeting_type", 17);
                } else if (meetingType == 6) {
                    intent.putExtra("tag_meeting_type", 23);
                } else if (meetingType == 7) {
                    intent.putExtra("tag_meeting_type", 22);
                }
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 13011 with data triggers a reload. Detail types 2 to 5 switch the list
        // to type 1, and 8 or 9 switch it to type 7. Other tags keep the current type and still
        // refresh.
        if (resultCode == 13011 && data != null) {
            int tag = data.getIntExtra("tag_group_detail_meeting_type", 0);
            if (tag == 2 || tag == 3 || tag == 4 || tag == 5) {
                meetingType = 1;
            }else if (tag == 9 || tag == 8) {
                meetingType = 7;
            }
            swipeLayout.setRefreshing(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initViews. Unregistering stops broadcasts from
        // reaching a destroyed screen.
        unregisterReceiver(refreshReceiver);
        // Each request still pending is cancelled, so its callbacks do not update views after
        // destruction.
        if (listRequest != null && !listRequest.isCanceled()) {
            listRequest.cancel();
        }
        if (refreshRequest != null && !refreshRequest.isCanceled()) {
            refreshRequest.cancel();
        }
        if (loadMoreRequest != null && !loadMoreRequest.isCanceled()) {
            loadMoreRequest.cancel();
        }
        if (createRequest != null && !createRequest.isCanceled()) {
            createRequest.cancel();
        }
        // The swipe indicators are reset in case a refresh or a load-more was still shown.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }

    }

    @Override
    public void onRefresh() {
        // Reached both by the user's pull and by every setRefreshing(true) call in this class.
        refreshList();
    }

    @Override
    public void onLoadMore() {
        // Reached when the user pulls up at the end of the list. It loads the next page after the
        // adapter's last item.
        loadMoreList();
    }

}
