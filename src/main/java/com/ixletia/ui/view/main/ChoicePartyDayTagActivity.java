/*
 * Lets the user pick a meeting kind from three buttons below a header. Create asks MeetingRequest
 * for room info for the current user, passing the previous cancelable and the loading dialog. On
 * success it stores the returned group users in GroupUserCache and opens the group meeting detail
 * screen with type 16. The two other buttons open the party day meeting screen with type 13 or 10.
 * onDestroy cancels the room info request if it is still pending.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.ui.listener.ValueErrorListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;

import greendao.robot.User;

import java.util.ArrayList;

import utils.CommonUtil;
import utils.DialogHelper;

public class ChoicePartyDayTagActivity extends BaseActivity implements View.OnClickListener {

    ImageView leftIcon;
    TextView titleView;
    TextView createButton;
    TextView partyLiftView;
    TextView partyClassView;

    /**
     * Holds the latest room info request. It is replaced on each create tap and cancelled in
     * onDestroy.
     */
    Network.Cancelable cancelable;
    DialogHelper progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choice_party_day);
        initView();
    }

    private void initView() {
        progressDialog = new DialogHelper(getSupportFragmentManager());
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        createButton = (TextView) findViewById(R.id.tv_create);
        partyLiftView = (TextView) findViewById(R.id.tv_party_lift);
        partyClassView = (TextView) findViewById(R.id.tv_party_class);

        titleView.setText(getString(R.string.main_party_day_activities));
        leftIcon.setOnClickListener(this);
        createButton.setOnClickListener(this);
        partyLiftView.setOnClickListener(this);
        partyClassView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();//回到上一个界面
                break;
            case R.id.tv_create:
                User user = UserManager.getInstance().getUser();
                // The previous handle goes into getRoomInfo, and the handle it returns replaces it
                // here.
                cancelable = new MeetingRequest().getRoomInfo(cancelable, user, progressDialog, new ValueErrorListener() {
                    @Override
                    public void onValue(Object result) {
                        // On success the result is cast to GroupUserInfo to read its user list.
                        ArrayList<GroupUser> users = ((GroupUserInfo) result).getUsers();
                        Intent intent = new Intent(ChoicePartyDayTagActivity.this, GroupMeetingDetailActivity.class);
                        intent.putExtra("tag_group_detail_meeting_type", 16);
                        // The users are stored in GroupUserCache before startActivity, since the
                        // intent carries only the meeting type.
                        GroupUserCache.setUsers(users);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // The error text from the request is shown as a toast for 1000.
                        CommonUtil.showToast(ChoicePartyDayTagActivity.this, errorMsg, 1000);
                    }
                });
                break;
            case R.id.tv_party_class:
                // Both party day buttons open the same screen and differ only in the
                // tag_meeting_type value, 13 here and 10 below.
                Intent intent = new Intent(ChoicePartyDayTagActivity.this, GroupMeetingPartyDayActivity.class);
                intent.putExtra("tag_meeting_type", 13);
                startActivity(intent);
                break;
            case R.id.tv_party_lift:
                intent = new Intent(ChoicePartyDayTagActivity.this, GroupMeetingPartyDayActivity.class);
                intent.putExtra("tag_meeting_type", 10);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending when the screen closes is cancelled.
        if(cancelable != null && ! cancelable.isCanceled()){
            cancelable.cancel();
        }
    }
}
