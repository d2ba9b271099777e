/*
 * Shows the current user's draft group votes in a list that supports pull-to-refresh and
 * load-more, and lets the user open a draft for editing or delete it after confirming. Setting the
 * swipe layout to refreshing fires refreshListener, which asks refreshRequest for the first page
 * with an empty cursor; loadMoreListener passes the id of the last loaded vote to loadMoreRequest,
 * which appends to the adapter. A delete tap stores the row in selectedActivity, a confirm dialog
 * then calls deleteRequest, and its callback removes the row whose GroupVote id matches. Every
 * row's getObject() is cast to GroupVote, so rows are expected to carry one.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.adapter.GroupActivityListAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.FourActionListener;
import com.ixletia.ui.view.dataRequest.GroupRequests.ActivitiesInDraftRequest;
import com.ixletia.ui.view.dataRequest.GroupRequests.GroupVoteDelDraftRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;

import greendao.robot.User;

import java.util.ArrayList;

import utils.CommonUtil;

/**
 * 党小组投票草稿
 */

public class GroupVoteDraftActivity extends BaseActivity implements View.OnClickListener {

    LinearLayoutManager layoutManager;
    GroupActivityListAdapter adapter;

    EditDialogFragment dialog;
    /**
     * Row chosen for deletion; set in onDisable and read by deleteRequest's callback to find the
     * row to drop, and kept until the next delete tap.
     */
    GroupActivity selectedActivity;

    ImageView backButton;
    TextView titleView;
    TextView noDataTip;

    RecyclerView recyclerView;
    SwipeToLoadLayout swipeLayout;

    /**
     * Local view of the list; a refresh replaces it with the server result, while load-more and
     * delete re-read it from the adapter.
     */
    ArrayList<GroupActivity> activityList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vote_swipe_recycler );
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        noDataTip =  (TextView) findViewById(R.id.tv_null_tip);
        noDataTip.setText(getString(R.string.main_draft_group_no_data));

        titleView.setText(getString(R.string.main_party_inner_party_voting_draft));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GroupActivityListAdapter( );
        recyclerView.setAdapter(adapter);


        // Only onEnable (open the draft for editing) and onDisable (delete it) act; onShow and
        // onHide are left empty.
        adapter.setListener(new FourActionListener() {

            @Override
            public void onEnable(Object obj) {

                Intent intent = new Intent(GroupVoteDraftActivity.this, CreateVoteActivity.class);
                // The editor is started with "from" set to 2 and request code 0; onActivityResult
                // looks only at the result code.
                intent.putExtra( "extra_type_vote_group_activity", (GroupActivity)obj);
                intent.putExtra("extra_type_vote_from", 2);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onDisable(Object obj) {

                selectedActivity =  (GroupActivity) obj;
                // The vote is captured here as final for the dialog; selectedActivity is what the
                // delete callback matches against.
                showDeleteDialog( getString(R.string.main_group_activity_del_tip), (GroupVote)selectedActivity.getObject() );
            }

            @Override
            public void onShow(Object obj) {

            }

            @Override
            public void onHide(Object obj) {

            }
        });


        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(loadMoreListener);
        swipeLayout.setOnRefreshListener(refreshListener);

        // Posted so it runs after layout; turning refreshing on is what makes the layout call
        // refreshListener, so this starts the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void showDeleteDialog(String message, final GroupVote vote){

        // Any confirm dialog still under "tag_dialog" is dismissed first, so a second tap never
        // leaves two stacked dialogs.
        dialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if(dialog != null){
            dialog.dismissAllowingStateLoss();
        }

        dialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),message,getString(R.string.main_dlg_cancel),getString(R.string.main_dlg_confirm));
        dialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {

                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog ) {

                // The dialog closes before the request is sent; success or failure is reported
                // later in deleteRequest's callback.
                dialog.dismissAllowingStateLoss();
                User user = UserManager.getInstance( ).getUser( );
                deleteRequest.removeGroupVoteDraft(vote, user);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.iv_left)
        {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy();

        if(swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
        }

        if(swipeLayout.isLoadingMore()){
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 13022 from the editor re-triggers refreshing, which reloads the list from
        // the start; other results leave it as is.
        if(resultCode == 13022){
            swipeLayout.setRefreshing(true);
        }
    }

    //上拉到底刷新
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {

            String openId = "";
            // The cursor is the id of the last loaded vote: with rows a, b, c the request gets
            // "c"; with no rows it is an empty string, the same as a refresh.
            if(adapter.getGroupActivities() != null && adapter.getGroupActivities() .size() > 0 ){
                openId = ((GroupVote)adapter.getGroupActivities().get( adapter.getGroupActivities( ).size() - 1).getObject()).getId();
            }

            User user = UserManager.getInstance().getUser();
            // Without a logged-in user no request is sent.
            if(user != null){
                loadMoreRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),user.getGroup( ), "GV",openId);
            }

            // The load-more spinner is stopped at once instead of waiting for the result.
            if(swipeLayout.isLoadingMore()){
                swipeLayout.setLoadingMore(false);
            }
        }
    };

    //下拉刷新
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {

            User user = UserManager.getInstance( ).getUser( );
            if(user != null){
                refreshRequest.loadActivitiesInDraft(user.getUid(), user.getCompany(),user.getGroup( ), "GV","");
            }

            if(swipeLayout.isRefreshing()){
                swipeLayout.setRefreshing(false);
            }
        }
    };

    ActivitiesInDraftRequest refreshRequest = new ActivitiesInDraftRequest(){

        @Override
        protected void onActivitiesLoaded(ArrayList<GroupActivity> result, String message ) {

            // A null or empty result hides the whole swipe layout and shows the no-data tip, so
            // the list is replaced rather than merged.
            if(result == null || result.size() == 0){

                swipeLayout.setVisibility( View.GONE);
                noDataTip.setVisibility( View.VISIBLE );
            }else{
                noDataTip.setVisibility( View.GONE );
                swipeLayout.setVisibility( View.VISIBLE);
            }

            activityList = result;
            // Every setData call in this class passes the same mode value, 5, to the adapter.
            adapter.setData(activityList, 5);
            adapter.notifyDataSetChanged(  );
        }
    };

    ActivitiesInDraftRequest loadMoreRequest = new ActivitiesInDraftRequest(){

        @Override
        protected void onActivitiesLoaded(ArrayList<GroupActivity> result, String message ) {

            int size = 0;
            if(result != null){
                size = result.size();
            }

            // After appending, the list is re-read from the adapter so activityList and the
            // adapter hold the same list.
            adapter.appendData( result, 5);
            activityList = adapter.getGroupActivities();
            adapter.setData(activityList, 5);
            adapter.notifyDataSetChanged();
        }
    };

    GroupVoteDelDraftRequest deleteRequest = new GroupVoteDelDraftRequest( ){

        @Override
        protected void onRemoveGroupVoteDraftResult(boolean result,String message ) {
            if(result){

                // Rows are matched by GroupVote id, not by object identity, so a row reloaded
                // after the tap still matches; only the first match is removed.
                activityList = adapter.getGroupActivities();
                if(activityList != null && selectedActivity != null){

                    for(int i =0; i < activityList.size(); i ++){

                        if(((GroupVote)activityList.get(i).getObject()).getId().equals(((GroupVote)selectedActivity.getObject()).getId())){
                            activityList.remove(i);
                            adapter.setData( activityList, 5);
                            adapter.notifyDataSetChanged();
                            break;
                        }

                    }
                }

                // The server's message is shown for 1000 ms whether or not the delete succeeded.
                CommonUtil.showToast(GroupVoteDraftActivity.this, message, 1000);
            }else{

                CommonUtil.showToast(GroupVoteDraftActivity.this, message, 1000);
            }
        }
    };

}
