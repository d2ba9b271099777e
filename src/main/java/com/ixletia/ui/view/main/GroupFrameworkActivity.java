/*
 * Shows a party group's structure as one list of chiefs, deputies and the groups themselves,
 * rendered by a MessageAdapter. The "tag_type_source" extra picks where the data comes from. With
 * 1, the current user's groups are fetched through groupRequest. With 2, serialized groups come
 * from "tag_group_data", and a mute switch for "tag_group_id" is shown. Any other value loads
 * nothing. Both paths end in showGroups, which adds to the member lists kept in fields. Tapping a
 * member opens a user info dialog unless the source is 1.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.bean.PartyGroup;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.MessageAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dataRequest.PartyRequests;
import com.ixletia.ui.view.dialog.UserInfoDialogFragment;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.Set;

import utils.CommonUtil;
import utils.DialogHelper;

public class GroupFrameworkActivity extends BaseActivity implements View.OnClickListener {
    
    ImageView backButton;
    TextView titleView;
    TextView groupNameView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    
    MessageAdapter adapter;

    /**
     * members collects the members of all loaded groups, and chiefs and deputies are subsets
     * chosen from it in showGroups.
     */
    ArrayList<User> members = new ArrayList<>();
    ArrayList<Object> listItems = new ArrayList<>();
    ArrayList<PartyGroup> groups;
    ArrayList<User> chiefs = new ArrayList<>();
    ArrayList<User> deputies = new ArrayList<>();

    /**
     * This becomes true only when exactly one group is loaded and its id is "default".
     */
    boolean isDefaultGroup = false;
    /**
     * 数据来源:
     * 1 直接拉取自己群数据
     * 2 从外面直接带来群数据
     */
    int sourceType = 0;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_framework);

        // When the extra is absent, this falls back to 0, and neither loading path runs.
        sourceType = getIntent().getIntExtra("tag_type_source", 0);

        // initViews creates the adapter, which initNoticeSwitch then uses for showLoading and
        // showGroups, so this order must be kept.
        initViews();

        initNoticeSwitch();
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        groupNameView = (TextView) findViewById(R.id.tv_group);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);

        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.main_group_framework));
        
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageAdapter();
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object obj) {
                // Returning here means member taps never open a dialog in source 1.
                if (sourceType == 1) {//首页从群內进来的，没有点头像弹框
                    return;
                }
                if (obj != null) {
                    User user = (User) obj;
                    // An existing dialog with the same tag is dismissed first, so only one member
                    // dialog shows at a time.
                    UserInfoDialogFragment prev = (UserInfoDialogFragment) getSupportFragmentManager().findFragmentByTag("userdialogfragment");
                    if (prev != null && prev.isAdded()) {
                        prev.dismissAllowingStateLoss();
                    }

                    UserInfoDialogFragment newFragment = UserInfoDialogFragment.newInstance(user);
                    newFragment.setCancelable(true);
                    // Any exception thrown by show is printed, and the tap is dropped.
                    try {
                        newFragment.show(getSupportFragmentManager(), "userdialogfragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
        
        // Only source 1 fetches over the network, and the result arrives in groupRequest's
        // callback.
        if (sourceType == 1) {
            User mine = UserManager.getInstance().getUser();
            groupRequest.loadPartyGroups(mine.getGroup());
        } 
    }
    
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            this.onBackPressed();
        } 
    }

    /**
     * An empty or null list leaves the fields and the adapter unchanged.
     */
    void showGroups(final ArrayList<PartyGroup> gs) {
        if (gs == null || gs.size() == 0) {
            return;
        }
        groups = gs;
    
        if (groups != null) {
            for (int i = 0,count = groups.size();i<count;i++) {
                members.addAll(groups.get(i).getMembers());
            }
            // For example, a single group with id "default" sets the flag, while two groups never
            // do, even if one of them is "default".
            if (groups.size() == 1 && groups.get(0).getId().equals("default")) {
                isDefaultGroup = true;
            }
        }

        // The first pass takes every member flagged as chief, and the second pass adds to that by
        // title ID.
        for (int i = 0,count=members.size();i<count;i++) {
            if (members.get(i).isChief()) {
                chiefs.add(members.get(i));
            }
        }
        for (int i = 0,count=members.size();i<count;i++) {
           // Title ID "302" adds a member to chiefs, and "303" to "307" add it to deputies. A
           // member already flagged chief is not added to chiefs again.
           if (!TextUtils.isEmpty(members.get(i).getTitleInPartyBranchID())) {
               if (members.get(i).getTitleInPartyBranchID().equals("302") && !members.get(i).isChief()) {
                   chiefs.add(members.get(i));
               }
               if (members.get(i).getTitleInPartyBranchID().equals("307") || members.get(i).getTitleInPartyBranchID().equals("303") 
                       || members.get(i).getTitleInPartyBranchID().equals("304") || members.get(i).getTitleInPartyBranchID().equals("305") || members.get(i).getTitleInPartyBranchID().equals("306")) {
                   // A member flagged chief whose title ID is, for example, "304" ends up in both
                   // chiefs and deputies.
                   deputies.add(members.get(i));
               }
           }  
        }
    
        // Sections are added only when they have members, and the groups always go last, so
        // listItems holds from one to three entries, for example [chiefs, groups] when there are
        // no deputies.
        if (chiefs != null && chiefs.size() > 0) {
            listItems.add(chiefs);
        }
        if (deputies != null && deputies.size() > 0) {
            listItems.add(deputies);
        }
        listItems.add(groups);

        User mine = UserManager.getInstance().getUser();
        // The count passed is the total across all groups, for example 8 for groups of 5 and 3,
        // and the name shown is the current user's group name.
        adapter.setData(listItems, mine.getGroupName(), members.size(), isDefaultGroup);
        adapter.notifyDataSetChanged();
        
    }

    CheckBox noticeCheckBox;
    RelativeLayout switchLayout;
    View lineView;
    void initNoticeSwitch() {
        lineView = findViewById(R.id.line);
        switchLayout = (RelativeLayout) findViewById(R.id.rl_switch);

        // The mute switch and its divider appear only for source 2, and other sources return
        // before any intent group data is read.
        if (sourceType != 2) {
            lineView.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            return;
        } else {
            lineView.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.VISIBLE);
        }
        // The loading state is shown before the intent groups are handed to showGroups.
        adapter.showLoading();

        ArrayList<PartyGroup> gs = (ArrayList<PartyGroup>) getIntent().getSerializableExtra("tag_group_data");
        if (gs != null) {
            showGroups(gs);
        }
        final String groupId = getIntent().getStringExtra("tag_group_id");
        // This title replaces the one set in initViews, and only for source 2.
        titleView.setText("群消息设置");
        noticeCheckBox = (CheckBox) findViewById(R.id.cb_notice);
        boolean isChecked = false;
        // The box starts checked when the group id is in the saved set of muted groups. With an
        // empty id it starts unchecked, and later toggles save nothing.
        if (!TextUtils.isEmpty(groupId)) {
            Set<String> noChatNoticeGroups = UserPreferences.getNoChatNotice(this);
            isChecked = noChatNoticeGroups.contains(groupId);
        }
    
        noticeCheckBox.setChecked(isChecked);
        noticeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The saved set is read again on each change, updated for this group id and
                // written back.
                Set<String> noChatNoticeGroups = UserPreferences.getNoChatNotice(GroupFrameworkActivity.this);
                if (!TextUtils.isEmpty(groupId)) {
                    if (!isChecked) {
                        noChatNoticeGroups.remove(groupId);
                    } else {
                        noChatNoticeGroups.add(groupId);
                    }
                    UserPreferences.setNoChatNotice(GroupFrameworkActivity.this, noChatNoticeGroups);
                }
            }
        });
    }


    /**
     * This field is set up when the activity is constructed, so the loading dialog's helper is
     * created then.
     */
    PartyRequests.PartyGroupsRequest groupRequest = new PartyRequests.PartyGroupsRequest() {
        DialogHelper loadingDialog = new DialogHelper(getSupportFragmentManager());

        @Override
        protected void onPartyGroupsResult(ArrayList<PartyGroup> groups, String msg) {
            // The loading dialog is dismissed before the result is checked, so it closes even when
            // the result is empty.
            if (loadingDialog != null) {
                loadingDialog.dismissLoading();
            }

            if (groups == null || groups.size() == 0) {
                // An empty or null result shows msg as a toast for 1000 and leaves the list empty.
                CommonUtil.showToast(GroupFrameworkActivity.this.getActivity(), msg, 1000);
                return;
            }
            showGroups(groups);
        }

        @Override
        public void loadPartyGroups(String pids) {
            // The member-loading flag is set before super sends the request. The loading dialog
            // then shows, tied to that request under its tag.
            setLoadMembers(true);
            super.loadPartyGroups(pids);
            loadingDialog.showLoading("http_tag_party_group_all", null, request);
        }
    };
}
