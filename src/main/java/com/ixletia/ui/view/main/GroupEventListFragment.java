/*
 * Shows a pull-to-refresh, load-more list of group activities under a grid of entry icons, and
 * routes taps on rows and icons to other screens. A refresh starts when the swipe layout is set
 * refreshing, which calls onRefresh. That snapshots the user into currentUser, fetches voted info
 * into activityList, then always calls loadActivityList, which appends a "GF" entry and the server
 * items and hands the list to the adapter. Load-more instead appends to the adapter, using the
 * last entry's timestamp as the cursor. Screens opened for result come back through
 * onActivityResult, which either restarts the refresh or swaps one row in place.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.a.analytics.Analytics;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupQuestion;
import com.ixletia.bean.GroupRecommendRead;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.GroupVotedInfoJson;
import com.ixletia.bean.LearningExperience;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.PersonPower;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.GroupActivityAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.GroupActivityActionListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.PersonPowerListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.GroupPrivilegeManager;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.photo.PhotoActivity;
import com.ixletia.ui.view.unionPay.PartyMemberPayActivity;
import com.ixletia.ui.viewholder.GroupGridViewHolder;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

/**
 * Implements its own click, refresh and load-more listeners, so the retry icon and the swipe
 * layout call straight back into this fragment's methods.
 */
public class GroupEventListFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    final String loadingTag = "tag_loading";
    boolean loaded = false;
    /**
     * Canceled in onPause and in onDestroyView when it is set and not already canceled.
     */
    private Network.Cancelable pendingCall;
    /**
     * Handle of the latest voted-info request. fetchVotedInfo cancels a live one before it starts
     * another, so only one is in flight, and onDestroyView cancels it. The same field is also
     * handed to the privilege load and to cancelRecommend.
     */
    Network.Cancelable votedInfoCall;
    /**
     * Cancel handle passed to loadActivities for the list request made during a refresh.
     */
    Network.Cancelable listCall;
    /**
     * Cancel handle passed to loadActivities for the next-page request in onLoadMore.
     */
    Network.Cancelable loadMoreCall;
    /**
     * Cancel handle passed to loadSubmittedVote when an answered, open vote is reopened.
     */
    Network.Cancelable voteDetailCall;
    DialogHelper dialogManager;
    GroupActivityAdapter adapter;
    RecyclerView recyclerView;
    SwipeToLoadLayout swipeLayout;
    LinearLayoutManager layoutManager;
    /**
     * Loads group privileges when the view is created and when the manager icon is tapped. Its
     * results are not used by this fragment.
     */
    GroupPrivilegeManager powerRequest = new GroupPrivilegeManager();
    /**
     * Serves the first-page and next-page list requests and the submitted-answer lookup for votes.
     */
    GroupVoteRequest activityRequest = new GroupVoteRequest();
    MeetingRequest recommendRequest = new MeetingRequest();
    LinearLayout groupLayout;
    LinearLayout noNetworkLayout;
    ImageView refreshTryView;
    /**
     * Static, so code outside this fragment can set it. The next onActivityResult here consumes
     * it, starting one refresh and clearing the flag whatever the result codes are.
     */
    public static boolean needRefresh;
    /**
     * Rebuilt on each refresh: fetchVotedInfo replaces or clears it, then loadActivityList appends
     * to it and passes it to the adapter. Load-more pages go to the adapter directly and are not
     * added here.
     */
    ArrayList<GroupActivity> activityList = new ArrayList<>();
    /**
     * Snapshot of the logged-in user, taken at the start of each onRefresh. It stays null until
     * the first refresh runs. The voted-info URL fields, loadActivityList and cancelRecommend all
     * read it.
     */
    private User currentUser;
    /**
     * Holds the confirmation dialog last shown by showCancelTipDialog, which is also looked up by
     * its fragment tag.
     */
    MessageDialogFragment tipsDialog;

    public GroupEventListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_event_group, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        groupLayout = (LinearLayout) view.findViewById(R.id.ll_group);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_no_network);
        refreshTryView = (ImageView) view.findViewById(R.id.iv_refresh_try);
        refreshTryView.setOnClickListener(this);
        // The request helpers receive this DialogHelper with each call.
        dialogManager = new DialogHelper(getFragmentManager());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupActivityAdapter();
        // Chat rooms are read only when the host is MainFrameActivity. refreshAdapterList repeats
        // this on every refresh.
        if (getActivity() instanceof MainFrameActivity) {
            adapter.updateChatRooms(((MainFrameActivity) getActivity()).getChatRooms());
        }
        recyclerView.setAdapter(adapter);
        // All row and grid navigation goes through this listener. Most screens are started for
        // result with request code 0, so onActivityResult sees them return and can reload or patch
        // the list.
        adapter.setListener(new GroupActivityActionListener() {
            @Override
            public void onMembersSelected(int index, ArrayList<String> urls) {
                // Opens the photo viewer on the tapped image, passing its index within the given
                // URL list.
                Intent mIntent = new Intent();
                mIntent.putExtra("image_current_index", index);
                mIntent.putStringArrayListExtra("image_url_list", urls);
                mIntent.setClass(getActivity(), PhotoActivity.class);
                startActivityForResult(mIntent, 0);
            }

            @Override
            public void onActivitySelected(GroupActivity activity) {
                Intent intent = new Intent();
                intent.putExtra("tag_event_comment_group", activity);
                intent.setClass(getActivity(), EventCommentActivity.class);
                startActivityForResult(intent, 0);
            }

            // Chooses a detail screen by tag ID and sets param to the analytics module index,
            // which picks the name from groupNames. For example, tag "LM" opens the meeting detail
            // with type 8 and logs module 2 with groupNames[2]. Tag "LA", and any tag not listed,
            // leaves the map without model_name, so the check at the end sends no event for them.
            @Override
            public void onActivityEdit(GroupActivity activity) {
                int param = -1;
                Map<String, Object> map = new HashMap<String, Object>();
                // Four tags share one path: meeting detail type 1, analytics module 1.
                if (activity.getTagID().equals("GM") || activity.getTagID().equals("CM") || activity.getTagID().equals("TM") || activity.getTagID().equals("PL")) {
                    Intent mIntent = new Intent(getActivity(), GroupMeetingDetailActivity.class);
                    mIntent.putExtra("type_from_group_activity", 1);
                    mIntent.putExtra("tag_group_detail_meeting", activity);
                    mIntent.putExtra("tag_group_detail_meeting_type", 1);
                    startActivityForResult(mIntent, 0);
                    param = 1;
                    map.put("model_iid",param+"");
                    map.put("model_name",GroupGridViewHolder.groupNames[param]);
                } else if (activity.getTagID().equals("LM")) {
                    Intent mIntent = new Intent(getActivity(), GroupMeetingDetailActivity.class);
                    mIntent.putExtra("type_from_group_activity", 1);
                    mIntent.putExtra("tag_group_detail_meeting", activity);
                    mIntent.putExtra("tag_group_detail_meeting_type", 8);
                    startActivityForResult(mIntent, 0);
                    param = 2;
                    map.put("model_iid",param+"");
                    map.put("model_name",GroupGridViewHolder.groupNames[param]);
                } else if (activity.getTagID().equals("DA")) {
                    Intent mIntent = new Intent(getActivity(), GroupMeetingDetailActivity.class);
                    mIntent.putExtra("type_from_group_activity", 1);
                    mIntent.putExtra("tag_group_detail_meeting", activity);
                    mIntent.putExtra("tag_group_detail_meeting_type", 6);
                    startActivityForResult(mIntent, 0);
                    param = 4;
                    map.put("model_iid",param+"");
                    map.put("model_name",GroupGridViewHolder.groupNames[param]);
                } else if (activity.getTagID().equals("LE")) {
                    Intent mIntent = new Intent(getActivity(), GroupExperienceDetailActivity.class);
                    mIntent.putExtra("type_from_group_activity", 1);
                    mIntent.putExtra("tag_experience_group", activity);
                    startActivityForResult(mIntent, 0);
                    param = 6;
                    map.put("model_iid",param+"");
                    map.put("model_name",GroupGridViewHolder.groupNames[param]);
                } else if (activity.getTagID().equals("GV")) {
                    param = 3;
                    map.put("model_iid",param+"");
                    map.put("model_name",GroupGridViewHolder.groupNames[param]);
                    // A "GV" entry is cast to GroupVote. The status extra depends on the branch:
                    // closed votes get 2, open unanswered votes get 1, answered secret votes get
                    // 4, and answered open votes get 3 after their earlier answers are restored.
                    final GroupVote vote = (GroupVote) activity.getObject();
                    Intent intent = new Intent(getActivity(), GroupVoteRunningActivity.class);
                    intent.putExtra("type_from_group_activity", 1);
                    if (vote.isInprocess()) {
                        if (vote.isAnswered()) {
                            if (vote.isSecret()) {
                                intent.putExtra("tag_group_vote", activity);
                                intent.putExtra("tag_group_vote_status", 4);
                                startActivityForResult(intent, 0);
                            } else {
                                // For an answered vote that is not secret, the submitted answers
                                // are fetched first. The running screen opens only after they
                                // load; on error only a toast appears and nothing opens.
                                activityRequest.loadSubmittedVote(voteDetailCall, dialogManager, vote.getId(), vote.getAnswerID(), new ListResultListener() {
                                    @Override
                                    public void onListLoaded(ArrayList values) {
                                        // Each option whose question ID and option ID both match a
                                        // submitted answer is marked selected. If the submitted
                                        // option has non-empty text, that text is copied and
                                        // needInput is set. For example, if question q1 was
                                        // answered with option b and text "x", then b becomes
                                        // selected with input "x". vote is the object held by
                                        // activity, so these marks travel with the activity extra.
                                        for (int i = 0; i < vote.getQuestions().size(); i++) {
                                            for (int j = 0; j < values.size(); j++) {
                                                if (vote.getQuestions().get(i).getId().equals(((GroupQuestion) values.get(j)).getQuestionID())) {
                                                    for (int k = 0; k < vote.getQuestions().get(i).getOptions().size(); k++) {
                                                        for (int m = 0; m < ((GroupQuestion) values.get(j)).getOptions().size(); m++) {
                                                            if (vote.getQuestions().get(i).getOptions().get(k).getOptID().equals(((GroupQuestion) values.get(j)).getOptions().get(m).getOptID())) {
                                                                vote.getQuestions().get(i).getOptions().get(k).setSelected(true);
                                                                if (!TextUtils.isEmpty(((GroupQuestion) values.get(j)).getOptions().get(m).getInputStr())) {
                                                                    vote.getQuestions().get(i).getOptions().get(k).setInputContent(((GroupQuestion) values.get(j)).getOptions().get(m).getInputStr());
                                                                    vote.getQuestions().get(i).getOptions().get(k).setNeedInput(true);
                                                                    // This break leaves only the loop over submitted
                                                                    // options, and only after a match that carries text.
                                                                    // Matches without text keep scanning.
                                                                    break;
                                                                }
                                                            }//end if
                                                        }
                                                    }
                                                }//end if
                                            }/////end for j
                                        }
                                        intent.putExtra("tag_group_vote", activity);
                                        intent.putExtra("tag_group_vote_status", 3);
                                        startActivityForResult(intent, 0);

                                    }

                                    @Override
                                    public void onError(String errorInfo) {
                                        CommonUtil.showToast(getActivity(), errorInfo, 1000);
                                    }
                                });
                            }
                        } else {
                            intent.putExtra("tag_group_vote", activity);
                            intent.putExtra("tag_group_vote_status", 1);
                            startActivityForResult(intent, 0);
                        }//////end of vote.isAnswered
                    } else {
                        intent.putExtra("tag_group_vote", activity);
                        intent.putExtra("tag_group_vote_status", 2);
                        startActivityForResult(intent, 0);
                    }///////end of vote.isInprocess();

                } else if (activity.getTagID().equals("LA")) {
                    Intent mIntent = new Intent(getActivity(), GroupLabelDetailActivity.class);
                    mIntent.putExtra("tag_group_detail_meeting", activity);
                    startActivityForResult(mIntent, 0);
                }
                // Only the branches that set model_name log the visit_fullText event; the user's
                // uid is added just before it is sent.
                if(!TextUtils.isEmpty((String) map.get("model_name"))){
                    map.put("uid",UserManager.getInstance().getUser().getUid());
                    Analytics.pageStart(getContext(), "visit_fullText", map);
                }
            }

            @Override
            public void onIndexSelected(int which) {
                // position is the analytics index into groupNames. It starts at 7 and every case
                // except group_nine overwrites it, so the manager icon logs index 7. The which
                // value is a drawable resource ID that identifies the tapped icon.
                int position = 7;
                Map<String,Object> map = new HashMap<String, Object>();
                // Only the group_nine case reads this user, for the privilege request.
                final User user = UserManager.getInstance().getUser();
                Intent intent = new Intent();
                switch (which) {
                    case R.drawable.group_one:
                        // The framework screen and every other icon screen use startActivity, not
                        // a result request, so returning from them does not pass through
                        // onActivityResult.
                        Intent mIntent = new Intent(getContext(), GroupFrameworkActivity.class);
                        mIntent.putExtra("tag_type_source", 1);
                        startActivity(mIntent);
                        position = 0;
                        break;
                    case R.drawable.group_two:
                        intent.setClass(getActivity(), GroupMeetingActivity.class);
                        intent.putExtra("tag_meeting_type", 1);
                        startActivity(intent);
                        position = 1;
                        break;
                    case R.drawable.group_three:
                        intent.setClass(getActivity(), GroupMeetingActivity.class);
                        intent.putExtra("tag_meeting_type", 7);
                        startActivity(intent);
                        position = 2;
                        break;
                    case R.drawable.group_four:
                        intent.setClass(getActivity(), GroupVoteActivity.class);
                        startActivity(intent);
                        position = 3;
                        break;
                    case R.drawable.group_five:
                        intent.setClass(getActivity(), GroupMeetingActivity.class);
                        intent.putExtra("tag_meeting_type", 6);
                        startActivity(intent);
                        position = 4;
                        break;
                    case R.drawable.group_six:
                        intent.setClass(getActivity(), PartyMemberPayActivity.class);
                        startActivity(intent);
                        position = 5;
                        break;
                    case R.drawable.group_seven:
                        // Opens recommended reading through its own start helper. The host's red
                        // dot is cleared only when the host is MainFrameActivity. It logs index 0,
                        // the same index as the framework icon.
                        RecommendReadAct.start(getActivity());
                        FragmentActivity activity = getActivity();
                        if(activity instanceof MainFrameActivity) {
                            ((MainFrameActivity) activity).clearRecmdRedDot();
                        }
                        position = 0;
                        break;
                    case R.drawable.group_eight:
                        intent.setClass(getActivity(), GroupExperienceActivity.class);
                        startActivity(intent);
                        position = 6;
                        break;
                    case R.drawable.group_nine:
                        // The privilege load's callbacks are empty, and the manager screen opens
                        // at once without waiting for the load.
                        powerRequest.loadGroupPrivilege(votedInfoCall, dialogManager, user.getGroup(), user.getUid(), new PersonPowerListener() {
                            @Override
                            public void onPowersLoaded(ArrayList<PersonPower> powerList) {

                            }

                            @Override
                            public void onError(String info) {

                            }
                        });

                        intent.setClass(getActivity(), GroupManagerActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        position = 0;
                        break;
                }
                // model_name is added only when groupNames exists; model_iid and uid are added
                // every time.
                if(GroupGridViewHolder.groupNames !=null){
                    map.put("model_name",GroupGridViewHolder.groupNames[position]);
                }
                map.put("model_iid",position+"");
                map.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.pageStart(getContext(),"branchButton_click",map);
            }

            @Override
            public void onActivityShare(GroupActivity activity) {
                Intent intent = new Intent(getContext(), GroupActivityUserActivity.class);
                intent.putExtra("tag_group", activity);
                // For a result, so a deletion there (13019) reloads this list.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onActivityDelete(GroupActivity activity) {
                // Only recommend-read entries (tag "RT") can be removed from this list; a null
                // entry and all other tags are ignored.
                if (activity == null) {
                    return;
                }
                if (activity.getTagID().equals("RT")) {
                    showCancelTipDialog(getString(R.string.main_group_activity_cancel_recommend_tip), activity);
                }
            }
        });
        // Login state 1 shows the group list and state 5 shows the no-network panel. Any other
        // state leaves both layouts as they were inflated.
        if (UserManager.getInstance().getLoginState() == 1) {
            groupLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {
            groupLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
        final User user = UserManager.getInstance().getUser();
        // Both callbacks are empty, so nothing in this fragment waits on or uses this result.
        powerRequest.loadGroupPrivilege(votedInfoCall, dialogManager, user.getGroup(), user.getUid(), new PersonPowerListener() {
            @Override
            public void onPowersLoaded(ArrayList<PersonPower> powerList) {

            }

            @Override
            public void onError(String info) {

            }
        });
        // The layout calls back into this fragment for pull-to-refresh and for load-more at the
        // bottom.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        // Posting the call defers it until the layout is attached. Setting it refreshing then
        // makes the layout call onRefresh, which starts the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void showCancelTipDialog(String tip, final GroupActivity recommendActivity) {
        // Any dialog already showing under the same tag is dismissed first, so only one
        // confirmation is on screen at a time.
        tipsDialog = (MessageDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), tip, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // Only entries whose object is a GroupRecommendRead are sent to cancelRecommend.
                // For any other object, confirming just closes the dialog.
                if (recommendActivity.getObject() instanceof GroupRecommendRead) {
                    new MeetingRequest().cancelRecommend(recommendActivity, currentUser, dialogManager, votedInfoCall, new StringActionListener() {
                        @Override
                        public void onAccept(String message) {
                            CommonUtil.showToast(getActivity(), message, 1000);
                            // Removes every adapter entry that has the same recommend ID. After
                            // each removal i steps back one, so the entry that slides into slot i
                            // is still checked. For example, with matches at indexes 1 and 2, both
                            // are removed.
                            for (int i = 0; i < adapter.getActivities().size(); i++) {
                                GroupActivity activity = adapter.getActivities().get(i);
                                if (activity.getObject() instanceof GroupRecommendRead) {
                                    if (((GroupRecommendRead) activity.getObject()).getId().equals(((GroupRecommendRead) recommendActivity.getObject()).getId())) {
                                        adapter.getActivities().remove(i);
                                        i--;
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onReject(String message) {
                            CommonUtil.showToast(getActivity(), message, 1000);
                        }
                    });
                }
                // The dialog closes right away; the request's answer arrives later through the
                // listener above.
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
        tipsDialog.show(getActivity().getSupportFragmentManager(), "TipsDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isMainFrame = getActivity() instanceof MainFrameActivity;
        // Rebinds every row each time the fragment resumes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both spinners are cleared whenever the fragment leaves the foreground. Requests already
        // sent keep running, and their callbacks turn the same spinner off again when they answer.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }

        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }
        if (votedInfoCall != null && !votedInfoCall.isCanceled()) {
            votedInfoCall.cancel();
        }
    }

    /**
     * 从主界面同步最新数据到适配器
     */
    public void refreshAdapterList() {
        // Does nothing before onViewCreated has created the adapter, or when the host is a
        // different activity.
        if (getActivity() instanceof MainFrameActivity && adapter != null) {
            adapter.updateChatRooms(((MainFrameActivity) getActivity()).getChatRooms());
        }
    }

    @Override
    public void onRefresh() {
        // currentUser must be set before fetchVotedInfo runs, because its URL fields and the
        // follow-up list request both read it.
        currentUser = UserManager.getInstance().getUser();
        refreshAdapterList();
        fetchVotedInfo();
    }

    private void fetchVotedInfo() {
        // Cancels a voted-info request that is still live, so an older response cannot rebuild
        // activityList after a newer refresh has started.
        if (votedInfoCall != null && !votedInfoCall.isCanceled()) {
            votedInfoCall.cancel();
        }
        // An anonymous GET entity for the host key "party_voted_get". The company and user IDs are
        // read from currentUser when the entity is built, and the fields marked as RESTful
        // placeholders fill them into the URL.
        UrlDeclaredStringEntity votedRequest = new UrlDeclaredStringEntity() {
            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "party_voted_get";
            }

            @RestfulUrlPlaceHolder
            String companyId = currentUser.getCompany();
            @RestfulUrlPlaceHolder
            String userId = currentUser.getUid();
        };
        // Every outcome (success, error, fail or auth fail) ends in loadActivityList, so the main
        // list still loads when the voted info does not. The error paths clear activityList in
        // place instead of replacing it.
        votedInfoCall = Network.getInstance().connect(votedRequest, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Gson maps the whole response onto GroupVotedInfoJson, and its code and data
                // decide what goes into activityList below.
                GroupVotedInfoJson votedInfoJson = new Gson().fromJson(response.toString(), GroupVotedInfoJson.class);
                // Code 0 replaces activityList: with the "PV" entry when data came back, or with an
                // empty list when it did not. Any other result replaces it with an empty list.
                if (votedInfoJson != null && votedInfoJson.getCode() == 0) {
                    GroupVotedInfoJson.DataBean votedInfo = votedInfoJson.getData();
                    ArrayList<GroupActivity> activities = new ArrayList<>();
                    if (votedInfo != null) {
                        GroupActivity groupActivity = new GroupActivity();
                        groupActivity.setTagID("PV");
                        groupActivity.setObject(votedInfo);
                        activities.add(groupActivity);
                    }
                    activityList = activities;
                } else {
                    activityList = new ArrayList<>();
                }
                loadActivityList();
            }

            @Override
            public void onError(NetworkError error) {
                activityList.clear();
                loadActivityList();
            }

            @Override
            public void onFail(JSONObject data) {
                super.onFail(data);
                activityList.clear();
                loadActivityList();
            }

            @Override
            public void onAuthFail(JSONObject data) {
                super.onAuthFail(data);
                activityList.clear();
                loadActivityList();
            }
        });
    }

    private void loadActivityList() {
        // Asks for type "all" with an empty timestamp, in the position where onLoadMore passes the
        // last entry's timestamp.
        activityRequest.loadActivities(listCall, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "all", "", dialogManager, new ListResultListener() {
            @Override
            public void onListLoaded(ArrayList values) {

                // The "GF" entry has no object. It lands after the optional "PV" entry and before
                // the server items, so with voted info and 10 items the adapter gets 12 entries in
                // the order PV, GF, then the items.
                GroupActivity activity = new GroupActivity();
                activity.setTagID("GF");
                activityList.add(activity);
                if (values == null) {
                } else {
                    activityList.addAll(values);
                }
                // The adapter receives the list built in this refresh, and the spinner stops only
                // after the rows are rebound.
                adapter.setActivities(activityList,1);
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                // On error only a toast is shown and the spinner stops. setActivities is not
                // called, so the adapter is not handed the partly built list.
                CommonUtil.showToast(getContext(), error, 1000);
                swipeLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Reads the user fresh instead of using currentUser, so load-more works even before a
        // refresh has set that field.
        final User user = UserManager.getInstance().getUser();
        // The cursor is the adapter's last entry's timestamp, or 0 when the list is missing or
        // empty. For example, a last entry with timestamp 1500 sends "1500".
        long timeStamp = 0;
        if (adapter.getActivities() != null && adapter.getActivities().size() > 0) {
            timeStamp = adapter.getActivities().get(adapter.getActivities().size() - 1).getTimeStamp();
        }
        activityRequest.loadActivities(loadMoreCall, user.getUid(), user.getCompany(), user.getGroup(), "all", timeStamp + "", dialogManager, new ListResultListener() {
            @Override
            public void onListLoaded(ArrayList values) {
                // New entries are appended by the adapter, and the load-more spinner stops after
                // the rows are rebound.
                adapter.addActivities(values);
                adapter.notifyDataSetChanged();
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void onError(String error) {
                CommonUtil.showToast(getContext(), error, 1000);
                swipeLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh_try:
                // Retry acts only when the network is available. It switches to the group list
                // and, when the saved user ID, user name and password are all non-empty, logs in
                // again with code 4. It does not start a list refresh itself.
                if (CommonUtil.isNetworkAvailable(getActivity())) {
                    noNetworkLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.VISIBLE);
                    String id = UserPreferences.getLastUserId(getActivity(), null);
                    String username = UserPreferences.getPersonalizationUser((Context) getActivity(), (String) null);
                    String password = UserPreferences.getPersonalizationPwd(getActivity(), null);
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        UserManager.getInstance().loginWithCode(username, password, 4);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // needRefresh is checked on every result, whatever the request and result codes below are.
        if (GroupEventListFragment.needRefresh) {
            swipeLayout.setRefreshing(true);
            GroupEventListFragment.needRefresh = false;
        }
        // Request code 110 and result codes 13001, 13020 and 13019 reload the whole list by
        // starting the layout's refresh. 13004 does nothing, and 13003 patches a single row.
        if (requestCode == 110) {
            swipeLayout.setRefreshing(true);
        } else if (resultCode == 13001) {
            swipeLayout.setRefreshing(true);
        } else if (resultCode == 13020) {
            swipeLayout.setRefreshing(true);
        } else if (resultCode == 13019) {
            swipeLayout.setRefreshing(true);
        } else if (resultCode == 13004) {
        } else if (resultCode == 13003) {
            // The 13003 path needs the returned entry; without data, or without an adapter list,
            // it returns early.
            if (data == null) {
                return;
            }
            // The returned entry replaces the first adapter entry that has the same tag and the
            // same object ID. The object is cast by tag: GroupVote for GV, LearningExperience for
            // LE, Meeting for the meeting tags including LA, GroupEvent for GA and
            // GroupRecommendRead for RT. For example, a returned GV entry for vote 42 replaces the
            // GV row of vote 42. Other tags match no branch and leave the list unchanged.
            GroupActivity activity = (GroupActivity) data.getSerializableExtra("tag_event_comment_group_back");
            if (adapter.getActivities() == null) {
                return;
            }
            for (int i = 0; i < adapter.getActivities().size(); i++) {
                if (adapter.getActivities().get(i).getTagID().equals(activity.getTagID())) {
                    if (activity.getTagID().equals("GV")) {
                        if (((GroupVote) activity.getObject()).getId().equals(((GroupVote) adapter.getActivities().get(i).getObject()).getId())) {
                            adapter.getActivities().set(i, activity);
                            //取一下刷新UI
                            adapter.setActivities(adapter.getActivities(),1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    } else if (activity.getTagID().equals("LE")) {
                        if (((LearningExperience) activity.getObject()).getId().equals(((LearningExperience) adapter.getActivities().get(i).getObject()).getId())) {
                            adapter.getActivities().set(i, activity);
                            // The same list is passed back to setActivities before rebinding, as
                            // in the GV branch.
                            adapter.setActivities(adapter.getActivities(),1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    } else if (activity.getTagID().equals("GM") || activity.getTagID().equals("CM") || activity.getTagID().equals("TM") || activity.getTagID().equals("PL") || activity.getTagID().equals("LM") || activity.getTagID().equals("DA") || activity.getTagID().equals("LA")) {
                        if (((Meeting) activity.getObject()).getId().equals(((Meeting) adapter.getActivities().get(i).getObject()).getId())){
                            adapter.getActivities().set(i, activity);
                            // Meeting-type tags compare Meeting IDs, and LA is included here even
                            // though it has its own detail screen.
                            adapter.setActivities(adapter.getActivities(),1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    } else if (activity.getTagID().equals("GA")) {
                        if (((GroupEvent) activity.getObject()).getId().equals(((GroupEvent) adapter.getActivities().get(i).getObject()).getId())) {
                            adapter.getActivities().set(i, activity);
                            //取一下刷新UI
                            adapter.setActivities(adapter.getActivities(),1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    } else if (activity.getTagID().equals("RT")) {
                        if (((GroupRecommendRead) activity.getObject()).getId().equals(((GroupRecommendRead) adapter.getActivities().get(i).getObject()).getId())) {
                            adapter.getActivities().set(i, activity);
                            //取一下刷新UI
                            adapter.setActivities(adapter.getActivities(),1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setUser(User u) {
        // Hands the user to updateChatRooms, the adapter call refreshAdapterList makes with the
        // host's chat rooms. The adapter exists only after onViewCreated.
        adapter.updateChatRooms(u);
    }

    public void refreshView(boolean chatEnhance) {
        // The chatEnhance flag is not read; the method only rebinds every row.
        adapter.notifyDataSetChanged();
    }

    //把滚动条移动到第一个item，并且滚动动画移动到顶部
    public void scrollToTop() {
        // recyclerView is null until onViewCreated, so calls made before the view exists do
        // nothing.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
