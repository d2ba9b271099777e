/*
 * Shows a list of PersonPower entries for one user, passed in through intent extras, and returns
 * the edited list when the user goes back. initData reads the mode, the list and the user.
 * initViews sets up the recycler and starts a party-group request for that user. The adapter is
 * first filled in onPartyGroupResult, with the list, mode, user and group together. Each selection
 * replaces the entry with the same tag ID and rebinds the adapter. onBackPressed puts the list
 * into the result intent.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.PartyGroup;
import com.ixletia.bean.PersonPower;
import com.ixletia.ui.adapter.PersonPowerCheckAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dataRequest.GroupRequests;

import greendao.robot.User;

import java.util.ArrayList;

import utils.DialogHelper;

public class PersonThreeMeetingActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ImageView backView;
    TextView titleView;
    TextView tabNameView;
    TextView tabChoiceView;
    TextView rightView;


    /**
     * Supplied by the caller and edited in place by onSelect. onBackPressed returns it.
     */
    ArrayList<PersonPower> powerList;

    PersonPowerCheckAdapter adapter;

    User user;

    DialogHelper loadingDialog;
    PartyGroup partyGroup;//党小组信息


    /**
     * Taken from "tag_from_type", defaulting to 0. The value 1 hides the choice tab, and any other
     * value shows it. The adapter also receives it.
     */
    int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth);

        initData();
        initViews();
    }

    private void initData() {
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        fromType = getIntent().getIntExtra("tag_from_type",0);
        powerList = (ArrayList) getIntent().getSerializableExtra("tag_three_meeting_one_class");
        user = (User) getIntent().getSerializableExtra("tag_power_person_user");
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        backView = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabNameView = (TextView) findViewById(R.id.tv_tab_name);
        tabChoiceView = (TextView) findViewById(R.id.tv_tab_choice);
        rightView = (TextView) findViewById(R.id.tv_right);

        tabNameView.setText(getString(R.string.main_power));

        titleView.setText(getString(R.string.main_three_one_power));

        rightView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Building RelativeLayout params from plain layout params carries over only width and
        // height. The vertical-centre rule and the left margin of dimen x100 are therefore the
        // only rules that apply.
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(tabNameView.getLayoutParams());
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvParams.setMargins(getResources().getDimensionPixelSize(R.dimen.x100), 0, 0, 0);
        tabNameView.setLayoutParams(tvParams);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonPowerCheckAdapter();
        recyclerView.setAdapter(adapter);
        // Both branches make the same request and differ only in the choice tab's visibility.
        if(fromType==1){
            tabChoiceView.setVisibility(View.GONE);

            requestCallback.requestPartyGroup(user);
        }else{
            requestCallback.requestPartyGroup(user);
            tabChoiceView.setVisibility( View.VISIBLE);
        }
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object object) {
                if(object instanceof PersonPower){
                    PersonPower powerChange=(PersonPower)object;
                    // Entries are matched by tag ID, and only the first match is replaced. For
                    // example, with [A(tag "1"), B(tag "2")] and a changed B with tag "2", index 1
                    // is replaced. partyGroup may still be null here if the request has not
                    // returned.
                    for (int i = 0; i < powerList.size(); i++) {
                        if(powerList.get(i).getTagID().equals(powerChange.getTagID())){
                            powerList.set(i,powerChange);
                            adapter.setData(powerList,fromType,user, partyGroup);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == backView){
            onBackPressed();
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        // The caller must check result code 11010 and read "tag_three_meeting_reset_list" to get
        // the edited list.
        intent.putExtra("tag_three_meeting_reset_list",powerList);
        setResult(11010,intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Created with the activity, so it exists before initViews calls requestPartyGroup. The
     * override lets the superclass start the request, then shows a loading dialog keyed
     * "http_party_group_by_user" with the request's call.
     */
    GroupRequests.PartyGroupByUserRequest requestCallback = new GroupRequests.PartyGroupByUserRequest() {
        @Override
        public void requestPartyGroup(User user) {
            super.requestPartyGroup(user);
            loadingDialog.showLoading("http_party_group_by_user", null,
                    call);
        }

        @Override
        protected void onPartyGroupResult(PartyGroup partyGroup, String action) {
            if(loadingDialog!=null){
                loadingDialog.dismissLoading();
            }
            // The group is stored so that later selections rebind the adapter with the same group.
            PersonThreeMeetingActivity.this.partyGroup=partyGroup;
            adapter.setData(powerList,fromType,PersonThreeMeetingActivity.this.user,partyGroup);
            adapter.notifyDataSetChanged();
        }
    };

}
