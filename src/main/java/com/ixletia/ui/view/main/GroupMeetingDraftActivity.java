/*
 * Shows one kind of saved meeting draft as a pull-to-refresh list that pages by timestamp; the
 * kind comes from an integer in the launching intent. Swipe refresh and load-more reach onRefresh
 * and onLoadMore, which send a draft query through one of two request objects. Their callbacks
 * replace or extend the adapter's data. Tapping a draft fetches room members, or a party group for
 * the "TM" tag, puts them in GroupUserCache and opens GroupMeetingDetailActivity with a numeric
 * detail type. Deleting asks for confirmation, remembers the draft in pendingMeeting, and drops
 * its row only when the server reports success.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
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
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.adapter.MeetingAdapter;
import com.ixletia.ui.listener.BatchListener;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ValueErrorListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dataRequest.GroupRequests.ActivitiesInDraftRequest;
import com.ixletia.ui.view.dataRequest.GroupRequests.MeetingDelDraftRequest;
import com.ixletia.ui.view.dataRequest.PartyRequests.PartyGroupRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.photo.PhotoActivity;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

/**
 * Serves as the back button's click handler and as the swipe layout's refresh and load-more
 * listener, so the user actions all arrive here.
 */
public class GroupMeetingDraftActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener {

    TextView emptyView;
    // title views
    ImageView backButton;
    TextView titleView;

    // content view
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MeetingAdapter adapter;
    /**
     * Working copy of the list. Load-more and delete re-read it from adapter.getMeetings() before
     * using it, and a refresh replaces it with the new result.
     */
    ArrayList<GroupActivity> meetings;
    /**
     * Both cancelables are passed as the first argument of the getRoomInfo calls made when a draft
     * is tapped.
     */
    Network.Cancelable refreshCancelable;
    Network.Cancelable loadMoreCancelable;
    DialogHelper loadingHelper;
    /**
     * Read from the "tag_meeting_type" extra, default 0. Only 17, 22 and 23 choose a title and a
     * draft query code; any other value leaves the title unset and makes refresh and load-more
     * send nothing.
     */
    int meetingType = 0;

    /**
     * The draft tapped most recently. The async callbacks read this field when they build the
     * intent, instead of a captured copy, so they send whichever draft was tapped last.
     */
    GroupActivity selectedActivity;

    /**
     * 待删除的草稿
     */
    Meeting pendingMeeting = null;

    EditDialogFragment deleteDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_swipe_recycler);
        // initData must run before initViews, because initViews reads meetingType to choose the
        // title.
        initData();
        initViews();
    }

    private void initData() {
        loadingHelper = new DialogHelper(getSupportFragmentManager());
        meetingType = getIntent().getIntExtra("tag_meeting_type", 0);
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_null_tip);
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        backButton.setOnClickListener(this);
        emptyView.setText(getString(R.string.main_draft_group_no_data));
        // Each supported type has its own title string: 17, 22 and 23.
        if (meetingType == 17) {
            titleView.setText(getString(R.string.main_three_meeting_one_class_draft));
        } else if (meetingType == 22) {
            titleView.setText(getString(R.string.main_party_life_meeting_draft));
        } else if (meetingType == 23) {
            titleView.setText(getString(R.string.main_party_day_activities_draft));
        }

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MeetingAdapter();
        recyclerView.setAdapter(adapter);

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Posted so it runs after the first layout pass. Setting the layout to refreshing triggers
        // the onRefresh listener registered just above, and that is what sends the first draft
        // query.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // onAttach fires when a draft is opened. It branches on requestCode 17, 22 or 23, and for
        // 17 also on the draft's tag ID. A tag matching none of the four branches does nothing.
        adapter.setListener(new BatchListener() {
            @Override
            public void onAttach(Object obj, int requestCode) {
                selectedActivity = (GroupActivity) obj;
                // The adapter row wraps a Meeting, and its tag and team ID decide which request
                // runs.
                Meeting meeting = (Meeting) selectedActivity.getObject();
                MeetingRequest rsRequest = new MeetingRequest();
                User user = UserManager.getInstance().getUser();
                if (requestCode == 17) {
                    // getTagID() is dereferenced directly, so each draft under type 17 needs a
                    // non-null tag.
                    if (meeting.getTagID().equals("GM")) {
                        // "GM": every room member is cached and the detail screen opens with type
                        // 18.
                        rsRequest.getRoomInfo(refreshCancelable, user, loadingHelper,
                                new ValueErrorListener() {
                                    @Override
                                    public void onValue(Object value) {
                                        GroupUserInfo rsInfo = (GroupUserInfo) value;
                                        ArrayList<GroupUser> users = rsInfo.getUsers();
                                        Intent intent = new Intent(GroupMeetingDraftActivity.this,
                                                GroupMeetingDetailActivity.class);
                                        intent.putExtra("tag_group_detail_meeting",
                                                selectedActivity);
                                        intent.putExtra("tag_group_detail_meeting_type", 18);
                                        // The member list reaches the detail screen through
                                        // GroupUserCache, not through the intent, so it is stored
                                        // before the activity starts.
                                        GroupUserCache.setUsers(users);
                                        startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        CommonUtil.showToast(GroupMeetingDraftActivity.this, message,
                                                1000);
                                    }
                                });
                    } else if (meeting.getTagID().equals("CM")) {
                        // "CM": only members with a branch title are cached, through
                        // setTitledUsers, and the detail screen opens with type 19.
                        rsRequest.getRoomInfo(refreshCancelable, user, loadingHelper,
                                new ValueErrorListener() {
                                    @Override
                                    public void onValue(Object value) {
                                        GroupUserInfo rsInfo = (GroupUserInfo) value;
                                        ArrayList<GroupUser> users = rsInfo.getUsers();
                                        ArrayList<GroupUser> usersWithoutMember = new ArrayList<GroupUser>();
                                        // A null or empty member list still opens the detail
                                        // screen, with an empty titled list.
                                        if (users != null && users.size() != 0) {
                                            // keep only users holding a branch title from 301 to 307
                                            for (int i = 0; i < users.size(); i++) {
                                                // For example, members with title IDs "301", "310"
                                                // and null keep only the "301" member. The null ID
                                                // fails the isEmpty check, and "310" matches none of
                                                // the seven strings.
                                                if (!TextUtils.isEmpty(users.get(i)
                                                        .getTitleInPartyBranchID())
                                                        && (users.get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("301")
                                                        || users.get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("302")
                                                        || users.get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("303")
                                                        || users.get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("304")
                                                        || users.get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("305")
                                                        || users.get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("306") || users
                                                        .get(i)
                                                        .getTitleInPartyBranchID()
                                                        .equals("307"))) {
                                                    usersWithoutMember.add(users.get(i));
                                                }
                                            }
                                        }
                                        Intent intent = new Intent(GroupMeetingDraftActivity.this,
                                                GroupMeetingDetailActivity.class);
                                        intent.putExtra("tag_group_detail_meeting",
                                                selectedActivity);
                                        intent.putExtra("tag_group_detail_meeting_type", 19);
                                        GroupUserCache.setTitledUsers(usersWithoutMember);
                                        startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        CommonUtil.showToast(GroupMeetingDraftActivity.this, message,
                                                1000);
                                    }
                                });
                    } else if (meeting.getTagID().equals("TM")) {
                        // "TM" makes no room request. The team's party group is fetched instead,
                        // and partyGroupRequest's result callback opens the detail screen with
                        // type 20.
                        partyGroupRequest.fetchPartyGroup(meeting.getTeamID());
                    } else if (meeting.getTagID().equals("PL")) {
                        // "PL": all members are cached and the detail screen opens with type 21.
                        rsRequest.getRoomInfo(refreshCancelable, user, loadingHelper,
                                new ValueErrorListener() {
                                    @Override
                                    public void onValue(Object value) {
                                        GroupUserInfo rsInfo = (GroupUserInfo) value;
                                        ArrayList<GroupUser> users = rsInfo.getUsers();
                                        Intent intent = new Intent(GroupMeetingDraftActivity.this,
                                                GroupMeetingDetailActivity.class);
                                        intent.putExtra("tag_group_detail_meeting",
                                                selectedActivity);
                                        intent.putExtra("tag_group_detail_meeting_type", 21);
                                        GroupUserCache.setUsers(users);
                                        startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        CommonUtil.showToast(GroupMeetingDraftActivity.this, message,
                                                1000);
                                    }
                                });
                    }
                } else if (requestCode == 22) {
                    // Type 22 opens the detail screen with detail type 22. Its member list is
                    // cached the same way as in the branches above.
                    rsRequest.getRoomInfo(loadMoreCancelable, user, loadingHelper,
                            new ValueErrorListener() {
                                @Override
                                public void onValue(Object value) {
                                    GroupUserInfo rsInfo = (GroupUserInfo) value;
                                    ArrayList<GroupUser> users = rsInfo.getUsers();
                                    Intent intent = new Intent(GroupMeetingDraftActivity.this,
                                            GroupMeetingDetailActivity.class);
                                    intent.putExtra("tag_group_detail_meeting",
                                            selectedActivity);
                                    intent.putExtra("tag_group_detail_meeting_type", 22);
                                    GroupUserCache.setUsers(users);
                                    startActivityForResult(intent, 0);
                                }

                                @Override
                                public void onError(String message) {
                                    CommonUtil.showToast(GroupMeetingDraftActivity.this, message,
                                            1000);
                                }
                            });
                } else if (requestCode == 23) {
                    // Type 23 uses a separate MeetingRequest instance but follows the same flow,
                    // opening the detail screen with detail type 23.
                    MeetingRequest roomRequest = new MeetingRequest();
                    roomRequest.getRoomInfo(refreshCancelable, user, loadingHelper,
                            new ValueErrorListener() {
                                @Override
                                public void onValue(Object value) {
                                    GroupUserInfo rsInfo = (GroupUserInfo) value;
                                    ArrayList<GroupUser> users = rsInfo.getUsers();
                                    Intent intent = new Intent(GroupMeetingDraftActivity.this,
                                            GroupMeetingDetailActivity.class);
                                    intent.putExtra("tag_group_detail_meeting",
                                            selectedActivity);
                                    intent.putExtra("tag_group_detail_meeting_type", 23);
                                    GroupUserCache.setUsers(users);
                                    startActivityForResult(intent, 0);
                                }

                                @Override
                                public void onError(String message) {
                                    CommonUtil.showToast(GroupMeetingDraftActivity.this, message,
                                            1000);
                                }
                            });
                }
            }

            @Override
            public void onDetach(Object obj, int requestCode) {
            }

            @Override
            public void onIdsSelected(int index, ArrayList idsList) {
                // Opens PhotoActivity at the tapped index over the image URL list. The list is
                // raw-typed, so its elements must be strings for putStringArrayListExtra to be
                // read back correctly.
                Intent intent = new Intent();
                intent.putExtra("image_current_index", index);
                intent.putStringArrayListExtra("image_url_list", idsList);
                intent.setClass(getActivity(), PhotoActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onRemoveAt(Object obj, int requestCode) {
                // pendingMeeting is the only record of which row to drop once the server confirms.
                // It is set when a delete is confirmed, so opening another dialog does not change it.
                showDeleteDialog(getString(R.string.main_group_activity_del_tip),
                        (Meeting) ((GroupActivity) obj).getObject());
            }

            @Override
            public void onMove(Object obj, int requestCode) {

            }
        });
    }

    /**
     * 展示删除对话框
     */
    private void showDeleteDialog(String info, final Meeting item) {
        // Finds any dialog still shown under the same tag and dismisses it, so only one delete
        // prompt is on screen at a time.
        deleteDialog = (EditDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("tag_dialog");
        if (deleteDialog != null) {
            deleteDialog.dismissAllowingStateLoss();
        }
        deleteDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), info,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        deleteDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
                User user = UserManager.getInstance().getUser();
                // Set before the request is sent so that onRemoveMeetingDraftResult can tell which
                // row to remove.
                pendingMeeting = item;
                // The removal request goes through deleteRequest, whose callback updates the list.
                deleteRequest.removeMeetingDraft(item, user);
            }

            @Override
            public void onNegative(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        deleteDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    @Override
    public void onLoadMore() {
        User user = UserManager.getInstance().getUser();
        meetings = adapter.getMeetings();
        // Paging cursor: the timestamp of the last loaded row, as a string. For example, a last
        // row with timestamp 1500 sends "1500". An empty list sends "", the same value a refresh
        // uses.
        String lastId = "";
        if (meetings != null && meetings.size() > 0) {
            lastId = "" + meetings.get(meetings.size() - 1).getTimeStamp();
        }
        // With no logged-in user, no request is sent.
        if (user != null) {
            // Each type maps to its own query code: 17 to "31", 22 to "LM" and 23 to "DA".
            if (meetingType == 17) {
                loadMoreRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),
                        user.getGroup(), "31", lastId);
            } else if (meetingType == 22) {
                loadMoreRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),
                        user.getGroup(), "LM", lastId);
            } else if (meetingType == 23) {
                loadMoreRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),
                        user.getGroup(), "DA", lastId);
            }
        }
    }

    @Override
    public void onRefresh() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            if (meetingType == 17) {
                // A refresh always sends an empty cursor, so it loads from the start.
                refreshRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),
                        user.getGroup(), "31", "");
            } else if (meetingType == 22) {
                refreshRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),
                        user.getGroup(), "LM", "");
            } else if (meetingType == 23) {
                refreshRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),
                        user.getGroup(), "DA", "");
            }
        }
    }

    /**
     * Handles refresh results. It stops the refresh indicator and replaces the whole adapter list
     * with the result.
     */
    ActivitiesInDraftRequest refreshRequest = new ActivitiesInDraftRequest() {
        @Override
        protected void onActivitiesLoaded(ArrayList<GroupActivity> value, String msg) {

            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            // A null or empty result hides the list and shows the "no drafts" text. Any result
            // restores the list.
            if (value == null || value.size() == 0) {
                swipeLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                swipeLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // The result is handed to the adapter even when it is null.
            meetings = value;
            adapter.setData(meetings, meetingType);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles load-more results. It stops the load-more indicator and appends the page. It never
     * toggles the empty view, so an empty page leaves the screen as it was.
     */
    ActivitiesInDraftRequest loadMoreRequest = new ActivitiesInDraftRequest() {
        @Override
        protected void onActivitiesLoaded(ArrayList<GroupActivity> value, String msg) {
            if (swipeLayout.isLoadingMore()) {
                swipeLayout.setLoadingMore(false);
            }
            adapter.appendData(value, meetingType);
            // Re-reads the adapter's combined list after appending so that meetings stays in step,
            // then passes it back with the current type.
            meetings = adapter.getMeetings();
            adapter.setData(meetings, meetingType);
            adapter.notifyDataSetChanged();

        }
    };

    /**
     * Handles delete results. On success it removes the row whose Meeting ID matches
     * pendingMeeting; either way it shows the server's message as a toast.
     */
    MeetingDelDraftRequest deleteRequest = new MeetingDelDraftRequest() {

        @Override
        protected void onRemoveMeetingDraftResult(boolean value, String msg) {
            if (value) {
                meetings = adapter.getMeetings();

                // Skips the scan when the list is empty, when no delete is pending, or when the
                // pending draft has an empty ID, so nothing is removed by accident.
                if (meetings != null && meetings.size() > 0 && pendingMeeting != null
                        && !TextUtils.isEmpty(pendingMeeting.getId())) {
                    for (int i = 0; i < meetings.size(); i++) {
                        // Linear scan that removes only the first matching ID and then stops,
                        // because the list is changed in place.
                        if (((Meeting) meetings.get(i).getObject()).getId().equals(pendingMeeting.getId())) {
                            meetings.remove(i);
                            adapter.setData(meetings, meetingType);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                CommonUtil.showToast(GroupMeetingDraftActivity.this, msg,
                        1000);
            } else {
                CommonUtil.showToast(GroupMeetingDraftActivity.this, msg,
                        1000);
            }
        }
    };

    /**
     * Fetches the party group for "TM" drafts. The fetch override shows a loading dialog bound to
     * the request after super starts it, so the dialog can be tied to that request.
     */
    PartyGroupRequest partyGroupRequest = new PartyGroupRequest() {
        @Override
        public void fetchPartyGroup(String partID) {
            super.fetchPartyGroup(partID);
            loadingHelper.showLoading("http_tag_party_group_single", null, request);
        }

        @Override
        protected void onPartyGroupResult(PartyGroup value, String msg) {
            // Always dismisses the loading dialog. A null group opens nothing, and no error is
            // shown.
            if (loadingHelper != null) {
                loadingHelper.dismissLoading();
            }
            if (value != null) {
                Intent intent = new Intent(GroupMeetingDraftActivity.this,
                        GroupMeetingDetailActivity.class);
                // The group travels in the intent together with the tapped draft and detail type
                // 20.
                intent.putExtra("tag_party_group_member_have_choice", value);
                intent.putExtra("tag_group_detail_meeting", selectedActivity);
                intent.putExtra("tag_group_detail_meeting_type", 20);
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Stops any running refresh or load-more indicator as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen that finishes with result 13023 starts a new refresh, which reloads the
        // list through onRefresh. Every other result is ignored.
        if (resultCode == 13023) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener.
        if (v == backButton) {
            onBackPressed();
        }
    }
}
