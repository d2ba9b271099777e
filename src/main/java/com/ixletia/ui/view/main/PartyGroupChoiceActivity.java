/*
 * Lets the user pick members for a party group from the full user list stored in GroupUserCache,
 * in one of three modes read from "tag_choice_party_group_type". Mode 0 builds a new group and
 * opens EditPartyGroupActivity. Mode 1 replaces the passed group's members, and mode 2 appends
 * newly picked users to the group's already-assigned members; both return the group with result
 * code 11009. initData runs before initViews because the views read type, selectedCount and
 * allMembers. Every selection change rebuilds selectedMembers from the selected flags in
 * allMembers, and allMembers is written back to GroupUserCache on confirm.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.adapter.UserAdapter3;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.User;

import java.util.ArrayList;

public class PartyGroupChoiceActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView listView;
    LinearLayoutManager layoutManager;
    ImageView backButton;
    UserAdapter3 adapter;
    TextView titleView, confirmView, tabNameView, tabPositionView, tabChoiceView;
    /**
     * type is the mode (0, 1 or 2). selectedCount equals selectedMembers.size() after any
     * selection and drives the confirm label.
     */
    int type = 0, selectedCount = 0;
    /**
     * In mode 2, partyMembers holds the group's members that already have a party group. They are
     * kept, and the new selection is appended to them on confirm.
     */
    ArrayList<User> allMembers, selectedMembers, partyMembers;
    PartyGroup group;
    View dividerLine;
    MessageDialogFragment tipsDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth);
        initData();
        initViews();
    }

    private void initData() {
        partyMembers = new ArrayList<>();
        selectedMembers = new ArrayList<>();
        allMembers = GroupUserCache.getUsers();
        group = (PartyGroup) getIntent().getSerializableExtra("tag_choice_party_group_edit");
        type = getIntent().getIntExtra("tag_choice_party_group_type", 0);
        // For each group member in mode 2: a member already carrying a party group goes into
        // partyMembers. A member whose entry in allMembers has the same uid and an empty party
        // group is marked selected there and counted. The inner loop stops at the first such
        // match.
        if (type == 2 && allMembers != null && group != null) {
            for (int i = 0; i < group.getMembers().size(); i++) {
                if (!TextUtils.isEmpty(group.getMembers().get(i).getPartyGroup())) {
                    partyMembers.add(group.getMembers().get(i));
                }
                for (int j = 0; j < allMembers.size(); j++) {
                    if (group.getMembers().get(i).getUid().equals(allMembers.get(j).getUid())) {
                        if (TextUtils.isEmpty(allMembers.get(j).getPartyGroup())) {
                            allMembers.get(j).setPartyGroupSelected(true);
                            selectedCount++;
                            if (allMembers.get(j).isPartyGroupSelected()) {
                                selectedMembers.add(allMembers.get(j));
                            }
                            break;
                        }
                    }
                }
            }
        } else if (type == 1 && group != null) {
            selectedCount = group.getMembers().size();
            selectedMembers = group.getMembers();
        }
    }

    private void initViews() {
        listView = (RecyclerView) findViewById(R.id.rv_list);
        confirmView = (TextView) findViewById(R.id.tv_right);
        confirmView.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabNameView = (TextView) findViewById(R.id.tv_tab_name);
        tabPositionView = (TextView) findViewById(R.id.tv_tab_position);
        tabChoiceView = (TextView) findViewById(R.id.tv_tab_choice);
        tabPositionView.setVisibility(View.VISIBLE);
        dividerLine = findViewById(R.id.line);

        // Sets the divider's height to the y30 dimension resource; the cast requires its parent to
        // be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerLine.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(R.dimen.y30);
        dividerLine.setLayoutParams(params);

        // Mode 0 always starts with the plain confirm label. The other modes show the preselected
        // count, so 4 preselected members give the numbered label with "4"; 0 falls back to the
        // plain label.
        if (type == 0) {
            confirmView.setText(getString(R.string.main_dlg_confirm));
        } else {
            if (selectedCount != 0) {
                confirmView.setText(getString(R.string.main_dlg_confirm_number, "" + selectedCount));
            } else {
                confirmView.setText(getString(R.string.main_dlg_confirm));
            }
        }

        titleView.setText(getString(R.string.main_choice_member));

        confirmView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        adapter = new UserAdapter3();
        listView.setAdapter(adapter);
        adapter.setData(allMembers, 2);
        adapter.notifyDataSetChanged();
        // The adapter reports the toggled user, who replaces the entry with the same uid in
        // allMembers. Both selectedCount and selectedMembers are then rebuilt from every entry's
        // flag, so they always match the list.
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object select) {
                if (select instanceof User) {
                    User u = (User) select;
                    selectedCount = 0;
                    selectedMembers.clear();
                    for (int i = 0; i < allMembers.size(); i++) {
                        if (u.getUid().equals(allMembers.get(i).getUid())) {
                            allMembers.set(i, u);
                        }
                        if (allMembers.get(i).isPartyGroupSelected()) {
                            selectedCount += 1;
                            selectedMembers.add(allMembers.get(i));
                        }
                    }
                    if (selectedCount > 0) {
                        confirmView.setText(getString(R.string.main_dlg_confirm_number, "" + selectedCount));
                    } else {
                        confirmView.setText(getString(R.string.main_dlg_confirm));
                    }
                    adapter.setData(allMembers, 2);
                    // The payload is handed to the adapter's partial bind for every row, instead
                    // of a full rebind.
                    adapter.notifyItemRangeChanged(0, allMembers.size(), "payload_tag_choice");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Modes 0 and 1 need at least three selected members and show a tip otherwise, so 2
        // selected shows the dialog. Mode 2 accepts any count, including zero new members.
        if (v == confirmView) {
            if (type == 0) {
                if (selectedCount < 3) {
                    // 小于三人
                    showTipDialog(getString(R.string.main_create_party_member_people_no_tip));
                } else {
                    Intent intent = new Intent(PartyGroupChoiceActivity.this, EditPartyGroupActivity.class);
                    PartyGroup g = new PartyGroup();
                    g.setMembers(selectedMembers);
                    intent.putExtra("tag_edit_party_group", g);
                    // The updated selection flags go back to GroupUserCache. finish() removes this
                    // screen, so going back from the editor skips it.
                    GroupUserCache.setUsers(allMembers);
                    PartyGroupChoiceActivity.this.startActivity(intent);
                    finish();
                }
            } else if (type == 1) {
                if (selectedCount < 3) {
                    // 小于三人
                    showTipDialog(getString(R.string.main_create_party_member_people_no_tip));
                } else {
                    Intent in = new Intent();
                    group.setMembers(selectedMembers);
                    in.putExtra("tag_edit_party_group", group);
                    GroupUserCache.setUsers(allMembers);
                    setResult(11009, in);
                    onBackPressed();
                }
            } else if (type == 2) {
                // The returned group lists the already-assigned members first, followed by the
                // newly selected ones.
                Intent in = new Intent();
                if (selectedMembers != null) {
                    partyMembers.addAll(selectedMembers);
                }
                group.setMembers(partyMembers);
                in.putExtra("tag_edit_party_group", group);
                GroupUserCache.setUsers(allMembers);
                setResult(11009, in);
                onBackPressed();
            }
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    private void showTipDialog(String tips) {
        // Any dialog already shown under this tag is dismissed before the new one is shown. Both
        // buttons only close it.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager()
            .findFragmentByTag("tag_submission_detail_no_content");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
            tips, "", getString(R.string.main_dlg_confirm), true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }
}
