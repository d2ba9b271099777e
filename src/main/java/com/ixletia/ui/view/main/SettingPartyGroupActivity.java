/*
 * Lets the user pick a leader for the party group passed in the intent, then hands the group back.
 * Members are listed with a selected flag, set only on the one whose uid matches the current
 * leader. Each selection from the adapter clears the flag on every other member, and if the picked
 * member is selected, its uid is stored as the leader. Confirm returns the group under
 * EXTRA_SETTING_PARTY_GROUP_DATA with result code 11007; back returns without a result.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.adapter.UserAdapter3;
import com.ixletia.ui.listener.SelectListener;

import greendao.robot.User;

import java.util.ArrayList;

/**
 * 描述:小组领导人信息
 */
public class SettingPartyGroupActivity extends BaseActivity implements View.OnClickListener {

    TextView confirmButton, tabNameView, tabPositionView, tabChoiceView, titleView;
    RecyclerView memberList;
    LinearLayoutManager layoutManager;
    UserAdapter3 adapter;
    ImageView backButton;
    ArrayList<User> members;
    /**
     * Read from the intent and changed in place as selections are made; confirm sends it back.
     */
    PartyGroup partyGroup;
    View divider;
    int selectedPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth);
        loadPartyGroup();
        initViews();
    }

    private void loadPartyGroup() {
        partyGroup = (PartyGroup) getIntent().getSerializableExtra("tag_setting_party_group");
    }

    private void initViews() {
        memberList = (RecyclerView) findViewById(R.id.rv_list);
        confirmButton = (TextView) findViewById(R.id.tv_right);
        confirmButton.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabNameView = (TextView) findViewById(R.id.tv_tab_name);
        tabPositionView = (TextView) findViewById(R.id.tv_tab_position);
        tabChoiceView = (TextView) findViewById(R.id.tv_tab_choice);
        tabPositionView.setVisibility(View.VISIBLE);
        divider = findViewById(R.id.line);
        // The cast requires the divider's parent to be a LinearLayout; the divider is then resized
        // to the y30 dimension.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(R.dimen.y30);
        divider.setLayoutParams(params);

        confirmButton.setText(getString(R.string.main_dlg_confirm));
        confirmButton.setOnClickListener(this);
        titleView.setText(getString(R.string.main_party_small_organize_set_leader));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        adapter = new UserAdapter3();
        memberList.setAdapter(adapter);
        // partyGroup and its member list must both be present, since both are dereferenced here.
        // With no leader every flag is cleared; otherwise only the member whose uid equals the
        // leader is marked.
        if(TextUtils.isEmpty(partyGroup.getLeader())){
            members = partyGroup.getMembers();
            for (int i = 0; i < members.size(); i++) {
                User m = members.get(i);
                m.setPartyGroupSelected(false);
                members.set(i, m);
            }
        }else {
            members = partyGroup.getMembers();
            for (int i = 0; i < members.size(); i++) {
                User m = members.get(i);
                if (partyGroup.getLeader().equals(m.getUid())) {
                    m.setPartyGroupSelected(true);
                    members.set(i, m);
                } else {
                    m.setPartyGroupSelected(false);
                    members.set(i, m);
                }
            }
        }
        adapter.setData(members, 1);
        adapter.notifyItemRangeChanged(0, members.size(), "payload_tag");
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object object) {

                // The adapter hands back a User. The entry with the same uid is replaced by it and
                // every other entry is unselected, which gives single selection. Example: members
                // A, B and C with leader A; picking B selected gives A false, B true, and leader
                // B. When the returned user is not selected, the stored leader stays as it was.
                if (object instanceof User) {
                    User member = (User) object;
                    for (int i = 0; i < members.size(); i++) {
                        if (member.getUid().equals(members.get(i).getUid())) {
                            members.set(i, member);
                            if (member.isPartyGroupSelected()){
                                partyGroup.setLeader(member.getUid());
                            }
                        } else {
                            User m = members.get(i);
                            m.setPartyGroupSelected(false);
                            members.set(i, m);
                        }
                    }
                    adapter.setData(members, 1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_SETTING_PARTY_GROUP_DATA", partyGroup);
            // Callers check result code 11007; leaving by back does not set a result.
            setResult(11007, intent);
            onBackPressed();
        } else if (v == backButton) {
            onBackPressed();
        }
    }
}
