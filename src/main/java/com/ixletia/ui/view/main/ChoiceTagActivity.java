/*
 * Shows four meeting-tag choices and a back button. Each choice is enabled from the current user's
 * chief flag or from flags in GroupPowerModel's map, and opens GroupMeetingDetailActivity with a
 * meeting-type extra of 2, 3, 4 or 5. On creation it builds the DialogHelper, binds the views and
 * starts an asynchronous party-group request. That request's result, kept in choicePartyGroup,
 * decides whether the member tag is usable. The all, branch and class tags first fetch room info
 * and cache its users in GroupUserCache before launching, while the member tag passes the stored
 * PartyGroup instead.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.listener.ValueErrorListener;
import com.ixletia.ui.view.dataRequest.GroupRequests;
import com.ixletia.ui.view.dataRequest.MeetingRequest;

import greendao.robot.User;

import java.util.ArrayList;

import utils.CommonUtil;
import utils.DialogHelper;

/**
 * Acts as its own click listener for all five views, and onClick dispatches on the view id.
 */
public class ChoiceTagActivity extends BaseActivity implements View.OnClickListener {


    ImageView leftImage;
    TextView titleView;
    TextView partyAllView;
    TextView partyBranchView;
    TextView partyMemberView;
    TextView partyClassView;
    /**
     * Read once in initViews and later used by the party-group callback, while onClick reads the
     * user from UserManager again on each click.
     */
    User    currentUser;
    Network.Cancelable cancelable;
    DialogHelper       requestHelper;
    /**
     * Null until onPartyGroupResult runs, and null again if that result carries no group; clicking
     * the member tag does nothing while it is null.
     */
    PartyGroup choicePartyGroup;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choice_tag);
        // Must run before initViews, because initViews starts the party-group request and the
        // overridden requestPartyGroup calls requestHelper.showLoading; swapping the order would
        // dereference a null helper.
        initFragmentHelper();
        initViews();
    }


    private void initFragmentHelper() {
        requestHelper = new DialogHelper(getSupportFragmentManager());
    }
  private void initViews() {
        leftImage = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        partyAllView = (TextView) findViewById(R.id.tv_party_all);
        partyBranchView = (TextView) findViewById(R.id.tv_party_branch);
        partyMemberView = (TextView) findViewById(R.id.tv_party_member);
        partyClassView = (TextView) findViewById(R.id.tv_party_class);
        leftImage.setOnClickListener(this);
        partyAllView.setOnClickListener(this);
        partyBranchView.setOnClickListener(this);
        partyMemberView.setOnClickListener(this);
        partyClassView.setOnClickListener(this);
        titleView.setText(getString(R.string.main_event_choose_tag));
        currentUser = UserManager.getInstance().getUser();
        // partyGroupCallback is a field initializer, so it already exists here; its result arrives
        // later and sets up the member tag, which the checks below leave alone.
        partyGroupCallback.requestPartyGroup(currentUser);

        // 按用户权限启用各会议标签
        if(currentUser!=null&&currentUser.isChief()|| GroupPowerModel.getInstance().getMap()!=null&&Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GM"))){
            partyAllView.setSelected(true);
            partyAllView.setEnabled(true);
        }else{
            partyAllView.setSelected(false);
            partyAllView.setEnabled(false);
        }

        // && binds tighter than ||, so this reads as (non-null chief user) or (map present and its
        // "CM" value is Boolean.TRUE). A missing key or null value fails Boolean.TRUE.equals and
        // counts as false. Selected and enabled are always set together.
        if(currentUser!=null&&currentUser.isChief()|| GroupPowerModel.getInstance().getMap()!=null&&Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("CM"))){
            partyBranchView.setSelected(true);
            partyBranchView.setEnabled(true);
        }else{
            partyBranchView.setSelected(false);
            partyBranchView.setEnabled(false);
        }

        // The same rule, keyed on "PL", drives the class tag.
        if(currentUser!=null&&currentUser.isChief()|| GroupPowerModel.getInstance().getMap()!=null&&Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("PL"))){
            partyClassView.setSelected(true);
            partyClassView.setEnabled(true);
        }else{
            partyClassView.setSelected(false);
            partyClassView.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {



        // Read at click time rather than taken from currentUser, so the request uses whatever user
        // UserManager holds now.
        final User user = UserManager.getInstance().getUser();
        // Shared by the anonymous callbacks below, which add the meeting-type and tag-title extras
        // only after room info succeeds.
        final Intent detailIntent = new Intent(this, GroupMeetingDetailActivity.class);

        final MeetingRequest meetingRequest = new MeetingRequest();

        switch (v.getId()) {
            case R.id.iv_left: {
                onBackPressed();
                break;
            }

            case R.id.tv_party_all: {
                // Caches the full user list, then opens details as meeting type 2; on error only a
                // toast appears and no screen opens.
                meetingRequest.getRoomInfo(cancelable, user, requestHelper, new ValueErrorListener() {
                    @Override
                    public void onValue(Object v) {
                        GroupUserInfo groupUserInfo = (GroupUserInfo) v;
                        GroupUserCache.setUsers(groupUserInfo.getUsers());


                        detailIntent.putExtra("tag_group_detail_meeting_type", 2);
                        detailIntent.putExtra("tag_extra_meeting_tag", getString(R.string.main_group_party_member_meeting));
                        startActivityForResult(detailIntent, 0);
                    }

                    @Override
                    public void onError(String statusDescription) {
                        CommonUtil.showToast(ChoiceTagActivity.this, statusDescription, 1000);
                    }
                });
                break;
            }
            case R.id.tv_party_branch: {

                meetingRequest.getRoomInfo(cancelable, user, requestHelper, new ValueErrorListener() {
                    @Override
                    public void onValue(Object v) {
                        GroupUserInfo groupUserInfo = (GroupUserInfo) v;
                        ArrayList<GroupUser> userArrayList = groupUserInfo.getUsers();
                        ArrayList<GroupUser> partySmall = new ArrayList<>();
                        // A null or empty list skips the loop, so an empty list is cached.
                        // Example: title IDs "301", "310" and an empty one yield a list holding
                        // only the "301" user.
                        if(userArrayList!=null&&userArrayList.size()!=0)
                        for(int j=0;j<userArrayList.size();j++){
                            // 只保留党支部职务 ID 为 301-307 的成员
                            if(!TextUtils.isEmpty(userArrayList.get(j).getTitleInPartyBranchID())){
                                if(userArrayList.get(j).getTitleInPartyBranchID().equals("301")||
                                        userArrayList.get(j).getTitleInPartyBranchID().equals("302")||
                                        userArrayList.get(j).getTitleInPartyBranchID().equals("303")||
                                        userArrayList.get(j).getTitleInPartyBranchID().equals("304")||
                                        userArrayList.get(j).getTitleInPartyBranchID().equals("305")||
                                        userArrayList.get(j).getTitleInPartyBranchID().equals("306")||
                                        userArrayList.get(j).getTitleInPartyBranchID().equals("307")
                                        ){

                                    partySmall.add(userArrayList.get(j));

                                }
                            }
                        }
                        // Stored through setBranchUsers rather than setUsers before opening
                        // meeting type 3.
                        GroupUserCache.setBranchUsers(partySmall);

                        detailIntent.putExtra("tag_group_detail_meeting_type", 3);
                        detailIntent.putExtra("tag_extra_meeting_tag", getString(R.string.main_party_branch_meeting));
                        startActivityForResult(detailIntent, 0);
                    }

                    @Override
                    public void onError(String statusDescription) {
                        CommonUtil.showToast(ChoiceTagActivity.this, statusDescription, 1000);

                    }
                });
                break;
            }
            case R.id.tv_party_member: {

                // Launched with startActivity, not startActivityForResult, and without a room-info
                // request. The PartyGroup travels as an extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                if(choicePartyGroup!=null){
                    Intent intent = new Intent(this, GroupMeetingDetailActivity.class);
                    intent.putExtra("tag_party_group_member_have_choice",choicePartyGroup);
                    intent.putExtra("tag_group_detail_meeting_type", 4);
                    intent.putExtra("tag_extra_meeting_tag", getString(R.string.main_party_small_organize_meeting));
                    startActivity(intent);
                }
                break;
            }
            case R.id.tv_party_class: {

                // Same flow as the all tag, but with meeting type 5.
                meetingRequest.getRoomInfo(cancelable, user, requestHelper, new ValueErrorListener() {
                    @Override
                    public void onValue(Object v) {
                        GroupUserInfo groupUserInfo = (GroupUserInfo) v;
                        GroupUserCache.setUsers(groupUserInfo.getUsers());

                        detailIntent.putExtra("tag_group_detail_meeting_type", 5);
                        detailIntent.putExtra("tag_extra_meeting_tag", getString(R.string.main_party_class));
                        startActivityForResult(detailIntent, 0);
                    }

                    @Override
                    public void onError(String statusDescription) {
                        CommonUtil.showToast(ChoiceTagActivity.this, statusDescription, 1000);

                    }
                });
                break;
            }
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate. onPartyGroupResult runs when
     * the request finishes, and its statusDescription is never shown to the user.
     */
    GroupRequests.PartyGroupByUserRequest partyGroupCallback = new GroupRequests.PartyGroupByUserRequest() {

        @Override
        protected void onPartyGroupResult(PartyGroup partyGroup, String statusDescription) {
            // Dismisses the dialog that requestPartyGroup showed.
            if (requestHelper != null) {
                requestHelper.dismissLoading();
            }
            choicePartyGroup = partyGroup;
            // Enabled only with a non-null group plus either a chief user or a Boolean.TRUE "TM"
            // entry. Example: a chief user with a null group gets a disabled member tag.
            if((currentUser!=null&&currentUser.isChief()&&choicePartyGroup!=null)||
                    (GroupPowerModel.getInstance().getMap()!=null&&Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("TM"))&&choicePartyGroup!=null)){
                    partyMemberView.setSelected(true);
                partyMemberView.setEnabled(true);
            }else{
                partyMemberView.setSelected(false);
                partyMemberView.setEnabled(false);
            }


        }

        @Override
        public void requestPartyGroup(User t) {
            // super issues the request first, and then the dialog is shown under the
            // "http_party_group_by_user" tag with the inherited call.
            super.requestPartyGroup(t);
            requestHelper.showLoading("http_party_group_by_user", null, call);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
