/*
 * Shows a group management menu whose rows each open a separate screen, with some rows gated by
 * the current user's permissions. A user passes a gate by being chief or by having the row's flag
 * ("PT" for party members, "GS" for statistics) mapped to Boolean.TRUE in GroupPowerModel's shared
 * map; everyone else gets a no-permission toast. For a non-chief, the power-management row first
 * fetches the group's privilege list through GroupPrivilegeManager and navigates only when the
 * listener reports success. The destroyed flag and onDestroy stop late callbacks from acting on a
 * closed activity.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.PersonPower;
import com.ixletia.ui.listener.PersonPowerListener;
import com.ixletia.ui.view.dataRequest.GroupPrivilegeManager;
import com.a.analytics.Analytics;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rlPowerManage;
    RelativeLayout rlPartyMember;
    RelativeLayout rlActivityStatistics;
    RelativeLayout rlPowerTree;
    RelativeLayout rlFramework;
    ImageView backButton;
    TextView titleView;

    /**
     * Request handle given to GroupPrivilegeManager; onDestroy cancels it only when it is non-null
     * and not already canceled.
     */
    Network.Cancelable pendingRequest;
    /**
     * Set in onDestroy and checked first by both listener callbacks, so a response arriving after
     * teardown is dropped.
     */
    boolean destroyed;
    /**
     * Loading-dialog helper handed to the privilege loader; onDestroy dismisses its loading
     * dialog.
     */
    DialogHelper tabHelper;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_manager);
        initViews();
    }

    private void initViews() {
        rlFramework = (RelativeLayout) findViewById(R.id.rl_four);
        rlActivityStatistics = (RelativeLayout) findViewById(R.id.rl_activity_sta);
        rlPartyMember = (RelativeLayout) findViewById(R.id.rl_party_member);
        rlPowerManage = (RelativeLayout) findViewById(R.id.rl_power_manage);
        rlPowerTree = (RelativeLayout) findViewById(R.id.rl_power_tree);
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);

        backButton.setOnClickListener(this);
        rlPartyMember.setOnClickListener(this);
        rlPowerManage.setOnClickListener(this);
        rlActivityStatistics.setOnClickListener(this);
        rlPowerTree.setOnClickListener(this);
        rlFramework.setOnClickListener(this);

        titleView.setText(getString(R.string.main_page_manage_member_title));
        // Built here so it already exists when any click can reach loadPowerPersons.
        tabHelper = new DialogHelper(getSupportFragmentManager());
    }


    @Override
    public void onClick(View v) {
        // Filled only by the three tracked rows, each of which puts the current uid before sending
        // its own event name.
        Map<String, Object> params = new HashMap<>();
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            // Both rows open the same framework screen with source type 1.
            case R.id.rl_power_tree:
            case R.id.rl_four:
                Intent intent = new Intent(GroupManagerActivity.this, GroupFrameworkActivity.class);
                intent.putExtra("tag_type_source", 1);
                startActivity(intent);
                break;
            case R.id.rl_power_manage:
                //权限管理
                if (UserManager.getInstance().isChief()) {
                    startActivityForResult(new Intent(GroupManagerActivity.this, GroupChoicePowerActivity.class), 0);
                } else {
                    loadPowerPersons(UserManager.getInstance().getUser());
                }
                params.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(v.getContext(), "branch_authority", params);
                break;
            case R.id.rl_party_member:
                //党员组织
                User tempUser = UserManager.getInstance().getUser();
                // The chief check allows for a null user. Boolean.TRUE.equals covers a missing key
                // and a null value without unboxing, so either one means no access, e.g. a map
                // without "PT" shows the toast.
                if ((tempUser != null && tempUser.isChief()) || (GroupPowerModel.getInstance().getMap() != null
                        && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("PT")))) {
                    startActivityForResult(new Intent(GroupManagerActivity.this, PartyGroupActivity.class), 0);
                } else {
                    CommonUtil.showToast(GroupManagerActivity.this, getString(R.string.main_no_power_tip), 1000);
                }
                params.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(v.getContext(), "party_group", params);
                break;
            case R.id.rl_activity_sta:
                //统计
                User user = UserManager.getInstance().getUser();
                // Same gate as party members, but keyed on "GS".
                if ((user != null && user.isChief()) || (GroupPowerModel.getInstance().getMap() != null
                        && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GS")))) {
                    startActivityForResult(new Intent(GroupManagerActivity.this, EventStatisticsActivity.class), 0);
                } else {
                    CommonUtil.showToast(GroupManagerActivity.this, getString(R.string.main_no_power_tip), 1000);
                }
                params.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(v.getContext(), "activity_statistics", params);
                break;
            default:
        }
    }

    public void loadPowerPersons(final User user) {
        // Quits silently, with no request and no toast, when the user is null or has an empty
        // group or uid.
        if (user == null || TextUtils.isEmpty(user.getGroup()) ||
                TextUtils.isEmpty(user.getUid()))
            return;

        GroupPrivilegeManager groupPrivilegeManager = new GroupPrivilegeManager();
        groupPrivilegeManager.loadGroupPrivilege(pendingRequest, tabHelper,
                user.getGroup(), user.getUid(), new PersonPowerListener() {
            @Override
            public void onPowersLoaded(ArrayList<PersonPower> response) {
                // The response can come back after the activity is destroyed; returning here
                // avoids starting a screen from a dead activity.
                if (destroyed) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(GroupManagerActivity.this, PowerPersonActivity.class);
                // The user is passed along with the list so the next screen knows whose powers it
                // shows; from type 1 marks this screen as the source.
                intent.putExtra("tag_from_type", 1);
                intent.putExtra("tag_power_person", response);
                intent.putExtra("tag_power_person_user", user);
                startActivityForResult(intent, 0);
            }
            @Override
            public void onError(String msg) {
                // Same teardown guard as the success path, so no toast is shown for a closed
                // screen.
                if (destroyed) {
                    return;
                }
                CommonUtil.showToast(GroupManagerActivity.this, msg, 1000);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks teardown so any callback that still arrives does nothing.
        destroyed = true;
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        if (tabHelper != null) {
            // Closes any loading dialog still showing from an unfinished privilege request.
            tabHelper.dismissLoading();
        }
    }
}
