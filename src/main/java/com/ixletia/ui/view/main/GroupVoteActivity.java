/*
 * Lists group votes in a pull-to-refresh list and routes each one to the running-vote screen
 * according to its state. The intent extra voteType picks the mode: 0 shows the create and draft
 * buttons to permitted users; 3 lets the user tick votes to link to a meeting and return them as
 * the result; 2 hides both buttons. Refresh and load-more both call
 * GroupVoteRequest.loadActivities for type "GV": refresh passes an empty cursor and replaces the
 * adapter data, while load-more passes the last item's id and appends. Adapter callbacks replace
 * an item in place, recommend a vote after confirmation, or open its detail, and certain result
 * codes from child screens start a new refresh. Request handles are kept in fields so onDestroy
 * can cancel any that are still pending.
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
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupQuestion;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.adapter.GroupActivityListAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.FourActionListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.GroupDataRequests;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.a.analytics.Analytics;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc 党员投票页面
 */

public class GroupVoteActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Title-bar views: rightView means "create" in mode 0 and "confirm" in mode 3, and
     * rightSecondView opens the draft box.
     */
    ImageView leftView;
    TextView titleView;
    TextView rightView;
    TextView rightSecondView;
    LinearLayoutManager layoutManager;
    GroupActivityListAdapter adapter;
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    TextView nullTipView;
    DialogHelper loader;
    GroupVoteRequest dataRequest;
    /**
     * Scratch reference to the newest page or to the adapter's list, reassigned at the start of
     * each callback before it is read.
     */
    ArrayList<GroupActivity> groupActivities;
    User currentUser;
    /**
     * Each handle is passed back into the next request of the same kind and is cancelled in
     * onDestroy if it is still pending.
     */
    Network.Cancelable refreshCall;
    Network.Cancelable loadMoreCall;
    Network.Cancelable recommendCall;
    Network.Cancelable answerCall;
    Network.Cancelable submitCall;
    /**
     * When non-empty, confirming in mode 3 first shows a tip dialog and submits the selection to
     * the server before returning.
     */
    String meetingId;//党员大会ID，这个字段有值标识是从党员大会相关联的党员投票进入
    /**
     * Starts as the already linked votes from the intent and is used to pre-tick matching ids
     * after each load; pressing confirm rebuilds it from the ticked items.
     */
    ArrayList<GroupVote> selectedVotes;
    EditDialogFragment confirmDialog;
    EditDialogFragment tipDialog;
    /**
     * The code also handles 2; any other value leaves the title bar exactly as the layout defines
     * it.
     */
    int voteType = 0; //区分党员投票还是党员大会关联的投票  0, 3

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vote_swipe_recycler);
        // Must run before initViews, because initViews branches on voteType and meetingId.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        voteType = getIntent().getIntExtra("type_from_group_activity", 0);
        meetingId = getIntent().getStringExtra("tag_group_vote_type_meeting_id");
        // Unchecked cast; the result is null when the extra is absent, and later code checks for
        // that before use.
        selectedVotes = (ArrayList<GroupVote>) getIntent().getSerializableExtra("tag_group_vote_list");
    }

    private void initViews() {
        leftView = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        rightSecondView = (TextView) findViewById(R.id.tv_right_second);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        rightSecondView.setOnClickListener(this);
        rightSecondView.setText(getString(R.string.main_draft_box));
        dataRequest = new GroupVoteRequest();
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        nullTipView = (TextView)findViewById(R.id.tv_null_tip);

        loader = new DialogHelper(getSupportFragmentManager());
        currentUser = UserManager.getInstance().getUser();
        // Mode 0 shows create and drafts only to users allowed to manage votes.
        if(voteType==0){ //党员投票
            rightView.setText(getString(R.string.main_create));
            // Access is granted to a chief, or when the power map holds Boolean.TRUE under "GV"; a
            // null map, a missing key or false hides both buttons.
            if((currentUser!=null && currentUser.isChief()) || (GroupPowerModel.getInstance().getMap()!=null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GV")))){
                rightView.setVisibility(View.VISIBLE);
                rightSecondView.setVisibility(View.VISIBLE);
            }else{
                rightView.setVisibility(View.GONE);
                rightSecondView.setVisibility(View.GONE);
            }
            titleView.setText(getString(R.string.main_party_inner_party_voting));
        }else if(voteType==3){//党员会议关联投票
            rightView.setText(getString(R.string.main_dlg_confirm));
            rightView.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.main_choice_group_vote));
            rightSecondView.setVisibility(View.GONE);
        }else if(voteType==2){ //发布投票
            rightView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.main_party_inner_party_voting));
            rightSecondView.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupActivityListAdapter();
        recyclerView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        // Posting defers the call until the layout is attached; starting the refresh invokes
        // onRefresh, which performs the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        adapter.setListener(new FourActionListener() {
            @Override
            public void onShow(Object t) {
                final GroupActivity activity = (GroupActivity) t;
                final GroupVote vote = ((GroupVote) activity.getObject());
                groupActivities = adapter.getGroupActivities();
                for(int i=0;i<groupActivities.size();i++){
                    GroupVote vt = ((GroupVote)groupActivities.get(i).getObject());
                    if(vote.getId().equals(vt.getId())){
                        groupActivities.set(i,activity);
                        adapter.setData(groupActivities,voteType);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            @Override
            public void onHide(Object t) {
                // The recommendation is sent only if the user confirms the dialog.
                showConfirmDialog(getString(R.string.main_group_recommend_company),t);
            }
            @Override
            public void onEnable(Object t) {
                final GroupActivity activity = (GroupActivity) t;
                final GroupVote vote = ((GroupVote) activity.getObject());
                final Intent intent = new Intent(GroupVoteActivity.this,GroupVoteRunningActivity.class);
                // Chooses the status sent to the running-vote screen: 1 not yet answered, 2 ended,
                // 3 answered and public with answers restored, 4 answered and secret.
                if(vote.isInprocess()){//进行当中
                    //当前用户是否已经投票
                    if(vote.isAnswered()){//已投票
                        // For a secret ballot the detail opens without loading answers, so no
                        // selections are shown.
                        if(vote.isSecret()){
                            intent.putExtra("tag_group_vote",activity);
                            intent.putExtra("tag_group_vote_status",4);
                            intent.putExtra("type_from_group_activity", voteType);
                            startActivityForResult(intent,0);
                            return;
                        }
                        //如果不是匿名的投票
                        //请求投票选项ID,查询每题选中的答案
                        dataRequest.loadSubmittedVote(answerCall, loader, vote.getId(), vote.getAnswerID(), new ListResultListener() {
                            @Override
                            public void onListLoaded(ArrayList list) {
                                //竖列遍历题目
                                for(int i=0;i<vote.getQuestions().size();i++){
                                    //横向遍历网络返回选中选项
                                    for(int j=0;j<list.size();j++){
                                        if(vote.getQuestions().get(i).getId().equals(((GroupQuestion)list.get(j)).getQuestionID())){//题目匹配上了
                                            //找到开始标记相应的选项（内层第一圈循环）
                                            for(int k=0;k<vote.getQuestions().get(i).getOptions().size();k++){
                                                //确立好前一个答案标识标识第二层循环
                                                for(int l=0;l<((GroupQuestion)list.get(j)).getOptions().size();l++){
                                                    if(vote.getQuestions().get(i).getOptions().get(k).getOptID().equals(((GroupQuestion)list.get(j)).getOptions().get(l).getOptID())){
                                                        vote.getQuestions().get(i).getOptions().get(k).setSelected(true);
                                                        if(!TextUtils.isEmpty(((GroupQuestion)list.get(j)).getOptions().get(l).getInputStr())){
                                                            vote.getQuestions().get(i).getOptions().get(k).setInputContent(((GroupQuestion)list.get(j)).getOptions().get(l).getInputStr());
                                                            vote.getQuestions().get(i).getOptions().get(k).setNeedInput(true);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The vote inside activity was changed in place above, so the
                                // serialized extra carries the restored selections.
                                intent.putExtra("tag_group_vote",activity);
                                intent.putExtra("tag_group_vote_status",3);
                                intent.putExtra("type_from_group_activity",voteType);
                                startActivityForResult(intent,0);
                            }
                            @Override
                            public void onError(String error) {
                                // On failure the detail screen is not opened.
                                CommonUtil.showToast(GroupVoteActivity.this,error, 1000);
                            }
                        });

                    }
                    else{ //未投票 跳转投票页面
                        intent.putExtra("tag_group_vote",activity);
                        intent.putExtra("tag_group_vote_status",1);
                        intent.putExtra("type_from_group_activity",voteType);
                        startActivityForResult(intent,0);
                    }
                }
                else{//活动已经结束  显示投票结果
                    intent.putExtra("tag_group_vote",activity);
                    intent.putExtra("tag_group_vote_status",2);
                    intent.putExtra("type_from_group_activity",voteType);
                    startActivityForResult(intent,0);
                }
            }
            @Override
            public void onDisable(Object t) {
            }
        });
    }

    private void showConfirmDialog(String message, final Object t) {
        // Dismisses any dialog already showing under the same tag so that only one is visible.
        confirmDialog =
                (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");

        if (confirmDialog != null)
            confirmDialog.dismissAllowingStateLoss();

        confirmDialog= EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), message,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
            @Override
            public void onPositive(DialogFragment fragment) {
                // Starts the request before the dialog is dismissed; the result arrives later
                // through the listener.
                recommendVote(t);
                fragment.dismissAllowingStateLoss();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }
    private void recommendVote(Object t){
        GroupDataRequests requests = new GroupDataRequests();
        final GroupActivity activity = (GroupActivity) t;
        // Returns silently when there is no item, no tag id or no vote id, so no request is made.
        if(activity==null || TextUtils.isEmpty(activity.getTagID()) || TextUtils.isEmpty(((GroupVote)activity.getObject()).getId())) return;
        recommendCall = requests.recommendActivity(recommendCall, activity.getTagID(), ((GroupVote)activity.getObject()).getId(), loader, currentUser, new StringActionListener() {
            @Override
            public void onAccept(String s) {
                CommonUtil.showToast(GroupVoteActivity.this,s, 1000);
                groupActivities = adapter.getGroupActivities();
                if(groupActivities!=null) {
                    for(int i=0;i<groupActivities.size();i++){
                        if(((GroupVote)groupActivities.get(i).getObject()).getId().equals(((GroupVote)activity.getObject()).getId())){
                            // Flips the recommended flag on the passed object and stores it at the
                            // index whose vote id matches. The method returns after the first
                            // match, so duplicates later in the list are not touched.
                            activity.setRecommended(!activity.isRecommended());
                            groupActivities.set(i, activity);
                            adapter.setData(groupActivities,voteType);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
            @Override
            public void onReject(String reason) {
                CommonUtil.showToast(GroupVoteActivity.this,reason, 1000);
            }
        });
    }

    //加载更多
    public void loadMoreVotes() {
        // With an empty adapter the cursor stays empty, so this request asks for the same first
        // page as a refresh.
        String last_activity_id = "";
        if (adapter.getGroupActivities()!=null&&adapter.getGroupActivities().size()>0){
            last_activity_id = ((GroupVote)adapter.getGroupActivities().get(adapter.getGroupActivities().size() -1).getObject()).getId();
        }
        // The last vote id acts as the paging cursor for the next page of "GV" activities.
        loadMoreCall = dataRequest.loadActivities(loadMoreCall, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "GV", last_activity_id, loader, new ListResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
                // list holds only the new page, not the accumulated data.
                groupActivities = list;
                if(voteType==3){//加载更多关联党员投票
                    // Pre-ticks items in the new page whose ids appear in the already linked
                    // votes; the inner loop stops at the first match.
                    if (selectedVotes != null && selectedVotes.size() > 0) {
                        for (int i = 0; i < groupActivities.size(); i++) {
                            GroupVote vote = (GroupVote) groupActivities.get(i).getObject();
                            for (int j = 0; j < selectedVotes.size(); j++) {
                                if (vote.getId().equals(selectedVotes.get(j).getId())) {
                                    groupActivities.get(i).setSelect(true);
                                    break;
                                }
                            }
                        }
                    }
                    adapter.appendData(groupActivities,voteType);
                    // The empty check uses the whole accumulated adapter list, so an empty later
                    // page keeps the list visible when earlier pages had items.
                    if(adapter.getGroupActivities()!=null && adapter.getGroupActivities().size()>0){
                        swipeLayout.setVisibility(View.VISIBLE);
                        nullTipView.setVisibility(View.GONE);
                        rightView.setVisibility(View.VISIBLE);
                    }else{
                        swipeLayout.setVisibility(View.GONE);
                        nullTipView.setVisibility(View.VISIBLE);
                        nullTipView.setText(getString(R.string.main_choice_no_vote_tip));
                        rightView.setVisibility(View.GONE);
                    }
                }else if(voteType == 0 || voteType == 2){
                    adapter.appendData(groupActivities,voteType);
                }
                adapter.notifyDataSetChanged();
                // The load-more indicator is cleared on both success and error; otherwise the
                // footer would keep spinning.
                swipeLayout.setLoadingMore(false);
            }
            @Override
            public void onError(String message) {
                CommonUtil.showToast(GroupVoteActivity.this, message, 1000);
                swipeLayout.setLoadingMore(false);
            }
        });

    }
    //刷新数据
    public void refreshVotes() {
        // An empty cursor requests the first page; the result replaces the adapter data.
        refreshCall = dataRequest.loadActivities(refreshCall, currentUser.getUid(), currentUser.getCompany(), currentUser.getGroup(), "GV", "", loader, new ListResultListener() {
            @Override
            public void onListLoaded(ArrayList list) {
                groupActivities = list;
                // Mode 3 hides the confirm button when nothing came back, because there is nothing
                // to select.
                if(voteType == 3){//请求回来关联的党员投票
                    if(groupActivities!=null && groupActivities.size()>0){
                        swipeLayout.setVisibility(View.VISIBLE);
                        nullTipView.setVisibility(View.GONE);
                        rightView.setVisibility(View.VISIBLE);
                        // Restores the ticks for votes already linked to the meeting, matching by
                        // vote id.
                        if (selectedVotes != null && selectedVotes.size() > 0) {
                            for (int i = 0; i < groupActivities.size(); i++) {
                                GroupVote vote = (GroupVote) groupActivities.get(i).getObject();
                                for (int j = 0; j < selectedVotes.size(); j++) {
                                    if (vote.getId().equals(selectedVotes.get(j).getId())) {
                                        groupActivities.get(i).setSelect(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }else{
                        swipeLayout.setVisibility(View.GONE);
                        nullTipView.setVisibility(View.VISIBLE);
                        nullTipView.setText(getString(R.string.main_choice_no_vote_tip));
                        rightView.setVisibility(View.GONE);
                    }
                }
                else{
                    if(groupActivities==null || groupActivities.size()==0){
                        swipeLayout.setVisibility(View.GONE);
                        nullTipView.setVisibility(View.VISIBLE);
                        // The empty-state text depends on the mode: mode 2 gets its own message,
                        // and every other non-3 mode gets the general one.
                        if(voteType==2){
                            nullTipView.setText(getString(R.string.main_group_publish_no_event));
                        }else{
                            nullTipView.setText(getString(R.string.main_no_group_content));
                        }
                    }else{
                        swipeLayout.setVisibility(View.VISIBLE);
                        nullTipView.setVisibility(View.GONE);
                    }
                }
                // The adapter data is replaced even when the result is null or empty, which clears
                // the previous rows.
                adapter.setData(groupActivities,voteType);
                adapter.notifyDataSetChanged();
                // The refresh indicator is cleared on both paths, so a later setRefreshing(true)
                // can start a new load.
                swipeLayout.setRefreshing(false);
            }
            @Override
            public void onError(String message) {
                CommonUtil.showToast(GroupVoteActivity.this, message, 1000);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                if(voteType==0){//创建党员投票
                    // The extra value 1 tells the create screen where it was opened from; its
                    // result can trigger a refresh through onActivityResult.
                    final Intent intent = new Intent(GroupVoteActivity.this,CreateVoteActivity.class);
                    intent.putExtra("extra_type_vote_from", 1);
                    startActivityForResult(intent, 0);

                    //广告跟踪模块 ： 创建会议-党内表决
                    Map<String,Object> params = new HashMap<>();
                    // Analytics event with a fixed module name, module id "3" and the current
                    // user's uid.
                    params.put("model_name","\u515a\u5185\u8868\u51b3");
                    params.put("model_iid","3");
                    params.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(v.getContext(),"create_meeting", params);

                }else if(voteType ==3){//选择关联的党员大会投票
                    // The selection is rebuilt from scratch: an existing list is cleared and a
                    // null one is created, so unticked items drop out and the list is never null
                    // below.
                    if(selectedVotes!=null && selectedVotes.size()>0){
                        selectedVotes.clear();
                    }else if(selectedVotes == null){
                        selectedVotes = new ArrayList<GroupVote>();
                    }
                    groupActivities = adapter.getGroupActivities();
                    if(groupActivities!=null){
                        for(int i=0;i<groupActivities.size();i++){
                            if(groupActivities.get(i).isSelect()){
                                selectedVotes.add(((GroupVote)groupActivities.get(i).getObject()));
                            }
                        }
                    }
                    // With a meeting id, the server link is confirmed and submitted first; without
                    // one, the selection is returned to the caller directly.
                    if(!TextUtils.isEmpty(meetingId)){
                        showTipDialog(getString(R.string.main_group_vote_relate_to_meeting_tip));
                    }else{
                        returnMeetingResult();
                    }

                }
                break;
            case R.id.tv_right_second:
                startActivity(new Intent(this,GroupVoteDraftActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only handles that exist and are not already cancelled, so callbacks do not touch
        // views after the screen is gone.
        if (refreshCall != null && !refreshCall.isCanceled()) {
            refreshCall.cancel();
        }
        if (loadMoreCall != null && !loadMoreCall.isCanceled()) {
            loadMoreCall.cancel();
        }
        if(recommendCall!=null && !recommendCall.isCanceled()){
            recommendCall.cancel();
        }
        if(answerCall!=null && !answerCall.isCanceled()){
            answerCall.cancel();
        }
        if(submitCall!=null && !submitCall.isCanceled()){
            submitCall.cancel();
        }
        // Stops the refresh and load-more animations on the layout during teardown.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreVotes();
    }

    @Override
    public void onRefresh() {
        refreshVotes();
    }
    public void returnMeetingResult(){
        Intent intent = new Intent(this,GroupMeetingDetailActivity.class);
        // The list may be empty when nothing was ticked; the caller receives it under this key
        // together with result code 13017.
        intent.putExtra("tag_group_vote_meeting",selectedVotes);
        setResult(13017, intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these three result codes starts a refresh, which calls onRefresh and reloads the
        // first page; all other codes are ignored.
        if(resultCode==13006){
            swipeLayout.setRefreshing(true);
        }
        else if(resultCode==13007){
            swipeLayout.setRefreshing(true);
        }
        else if(resultCode == 13010){
            swipeLayout.setRefreshing(true);
        }
    }

    private void showTipDialog(String message) {
        // Uses its own tag, separate from the recommend dialog, so the two do not dismiss each
        // other.
        tipDialog =
                (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");

        if (tipDialog != null)
            tipDialog.dismissAllowingStateLoss();

        tipDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), message,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        tipDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
            @Override
            public void onPositive(DialogFragment fragment) {
                // With nothing selected, the result is returned at once without calling the
                // server.
                if(selectedVotes==null || selectedVotes.size()==0){
                    returnMeetingResult();
                }else{
                    MeetingRequest dataRequest = new MeetingRequest();
                    // On success the server message is shown and the selection returned; on
                    // failure only the reason is shown and the screen stays open.
                    dataRequest.voteMeeting(meetingId, currentUser, loader, submitCall, selectedVotes, new StringActionListener() {
                        @Override
                        public void onAccept(String s) {
                            CommonUtil.showToast(GroupVoteActivity.this,s,1000);
                            returnMeetingResult();
                        }

                        @Override
                        public void onReject(String reason) {
                            CommonUtil.showToast(GroupVoteActivity.this,reason,1000);
                        }
                    });
                }
                // The dialog closes right after the request starts, without waiting for the
                // server's answer.
                fragment.dismissAllowingStateLoss();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "tag_dialog");
    }
}
