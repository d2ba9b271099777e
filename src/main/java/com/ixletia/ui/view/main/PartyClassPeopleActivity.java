/*
 * Chooses who is named for a party class: either host members from the group, or an outside person
 * typed as company and name. The member list comes from GroupUserCache and is narrowed to users
 * with certain branch title IDs. The mode and edit fields are restored from the previous title
 * passed in the intent. Confirm writes the updated members back to GroupUserCache and returns the
 * new title with result code 13016.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.GroupUser;
import com.ixletia.ui.adapter.GroupUserAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import java.util.ArrayList;

public class PartyClassPeopleActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    ImageView outButton;
    ImageView inButton;
    TextView titleView;
    TextView confirmButton;
    EditText nameEdit;
    EditText companyEdit;
    RelativeLayout outEditLayout;
    LinearLayout inEditLayout;
    RecyclerView memberList;
    LinearLayoutManager layoutManager;

    ArrayList<GroupUser> allUsers;
    GroupUserAdapter adapter;

    MessageDialogFragment tipDialog;

    /**
     * Mode values kept in selectMode; switchMode acts only on these two, and 0 means not yet
     * decided.
     */
    final int MODE_OUT = 1;
    final int MODE_IN = 2;

    ArrayList<GroupUser> selectedUsers = new ArrayList<>();
    int choiceType = 0;
    int labelsType = -1;
    int meetingType = 0;
    int selectMode = 0;   //1  组织外, 2 组织内
    String partyTitle = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_party_class_people);
        // allUsers must be loaded before readIntent, which filters it.
        allUsers = GroupUserCache.getGroupUsers();
        readIntent();
        initView();

    }

    private void readIntent() {
        labelsType = getIntent().getIntExtra("newLabelsType", -1);
        partyTitle = getIntent().getStringExtra("tag_party_class_title");
        choiceType = getIntent().getIntExtra("tag_choice_type", 0);
        meetingType = getIntent().getIntExtra("tag_group_detail_meeting_type", 0);
        // Keeps only users whose branch title ID is one of the seven codes 301 through 307. An
        // empty or missing ID is skipped before any equals call, and a null cache leaves
        // selectedUsers empty.
        if (allUsers != null) {
            for (int i = 0; i < allUsers.size(); i++) {
                if (!TextUtils.isEmpty(allUsers.get(i).getTitleInPartyBranchID())
                        && (allUsers.get(i).getTitleInPartyBranchID().equals("301")
                        || allUsers.get(i).getTitleInPartyBranchID().equals("302")
                        || allUsers.get(i).getTitleInPartyBranchID().equals("303")
                        || allUsers.get(i).getTitleInPartyBranchID().equals("304")
                        || allUsers.get(i).getTitleInPartyBranchID().equals("305")
                        || allUsers.get(i).getTitleInPartyBranchID().equals("306")
                        || allUsers.get(i).getTitleInPartyBranchID().equals("307")))
                    selectedUsers.add(allUsers.get(i));
            }
        }
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        inButton = (ImageView) findViewById(R.id.iv_choice_in);
        outButton = (ImageView) findViewById(R.id.iv_choice_out);
        titleView = (TextView) findViewById(R.id.tv_title);
        confirmButton = (TextView) findViewById(R.id.tv_right);
        nameEdit = (EditText) findViewById(R.id.et_name);
        companyEdit = (EditText) findViewById(R.id.et_company);
        outEditLayout = (RelativeLayout) findViewById(R.id.rl_edit_out);
        inEditLayout = (LinearLayout) findViewById(R.id.ll_edit_in);
        memberList = (RecyclerView) findViewById(R.id.rv_list);
        // labelsType 2 selects a different title text; any other value, including the default -1,
        // uses the resource string.
        if (labelsType == 2) {
            titleView.setText("授课人");
        } else {
            titleView.setText(getString(R.string.main_party_people_));

        }
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.main_dlg_confirm));
        confirmButton.setOnClickListener(this);

        outButton.setOnClickListener(this);
        inButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        adapter = new GroupUserAdapter();

        memberList.setAdapter(adapter);
        // The adapter shows only the filtered users, with choiceType and meetingType passed
        // through.
        adapter.setData(selectedUsers, choiceType, meetingType);
        adapter.notifyDataSetChanged();
        // With a previous title, any host among the filtered users restores the in-organisation
        // mode. Otherwise the title is split at its first dash into company and name, e.g. "A-B-C"
        // gives company "A" and name "B-C", and a title without a dash fills only the name. An
        // empty title starts in out mode.
        if (!TextUtils.isEmpty(partyTitle)) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).isHost()) {
                    selectMode = MODE_IN;
                    break;
                }
            }
            if (selectMode == 0) {
                selectMode = MODE_OUT;
                int dashIndex = partyTitle.indexOf("-");
                if (dashIndex >= 0) {
                    companyEdit.setText(partyTitle.substring(0, dashIndex));
                    nameEdit.setText(partyTitle.substring(dashIndex + 1));
                } else {
                    nameEdit.setText(partyTitle);
                }
            }
            switchMode(selectMode);
        } else {
            selectMode = MODE_OUT;
            switchMode(selectMode);
        }

        // Only choiceType 1 reacts: the entry with the same uid is replaced by the selected object
        // and the adapter is refreshed. Other types ignore selections.
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object data) {
                GroupUser selectData = (GroupUser) data;
                if (choiceType == 1) {
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        if (selectData.getUid().equals(selectedUsers.get(i).getUid())) {
                            selectedUsers.set(i, selectData);
                            break;
                        }
                    }
                    adapter.setData(selectedUsers, choiceType, meetingType);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the edit area of the chosen mode, hides the other one and marks the matching button;
     * values other than MODE_OUT and MODE_IN change nothing.
     */
    public void switchMode(int mode) {
        if (mode == MODE_OUT) {
            outEditLayout.setVisibility(View.VISIBLE);
            inEditLayout.setVisibility(View.GONE);
            outButton.setSelected(true);
            inButton.setSelected(false);
        } else if (mode == MODE_IN) {
            outEditLayout.setVisibility(View.GONE);
            inEditLayout.setVisibility(View.VISIBLE);
            inButton.setSelected(true);
            outButton.setSelected(false);
        }

    }


    @Override
    public void onClick(View v) {
        if (v == inButton) {
            if (!inButton.isSelected()) {
                inButton.setSelected(true);
                outButton.setSelected(false);
            }
            selectMode = MODE_IN;
            switchMode(selectMode);
        } else if (v == outButton) {
            if (!outButton.isSelected()) {
                outButton.setSelected(true);
                inButton.setSelected(false);
            }
            selectMode = MODE_OUT;
            switchMode(selectMode);

        } else if (v == confirmButton) {
            // In mode, each member of allUsers is replaced by the filtered entry with the same
            // uid. Those marked as host are set to join, and their names are joined with "、":
            // hosts X and Y give "X、Y", and with no hosts the title is empty.
            if (selectMode == MODE_IN) {
                String inPeopleNames = "";
                for (int i = 0; i < allUsers.size(); i++) {
                    for (int j = 0; j < selectedUsers.size(); j++) {
                        if (selectedUsers.get(j).getUid().equals(allUsers.get(i).getUid())) {
                            allUsers.set(i, selectedUsers.get(j));
                            if (allUsers.get(i).isHost()) {
                                allUsers.get(i).setJoin(true);
                                inPeopleNames += "、" + allUsers.get(i).getName();
                            }
                            break;
                        }
                    }
                }
                partyTitle = inPeopleNames.startsWith("、") ? inPeopleNames.substring(1) : inPeopleNames;
                Intent partyClass = new Intent(this, GroupMeetingDetailActivity.class);
                partyClass.putExtra("tag_party_class_title", partyTitle);
                GroupUserCache.setGroupUsers(allUsers);
                // The result intent carries only the title; the members reach the caller through
                // GroupUserCache, written just before.
                setResult(13016, partyClass);
                onBackPressed();

            } else if (selectMode == MODE_OUT) {
                // Out mode requires a name, then a company, each trimmed; the first one missing
                // shows its own tip and stops.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    showTipDialog(getString(R.string.main_dlg_please_choice_name));
                    return;
                }
                if (TextUtils.isEmpty(companyEdit.getText().toString().trim())) {
                    showTipDialog(getString(R.string.main_dlg_please_choice_company));
                    return;
                }
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()) && !TextUtils.isEmpty(companyEdit.getText().toString().trim())) {
                    // Clears the host flag on every member, then builds "company-name", the form
                    // that onCreate splits again at the first dash.
                    for (int i = 0; i < allUsers.size(); i++) {
                        if (allUsers.get(i).isHost()) {
                            allUsers.get(i).setHost(false);
                        }
                    }
                    partyTitle = companyEdit.getText().toString().trim() + "-" + nameEdit.getText().toString().trim();
                    Intent partyClass = new Intent(this, GroupMeetingDetailActivity.class);
                    partyClass.putExtra("tag_party_class_title", partyTitle);
                    GroupUserCache.setGroupUsers(allUsers);
                    setResult(13016, partyClass);
                    onBackPressed();
                }
            }
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    private void showTipDialog(String content) {
        // Any dialog still shown under the same tag is dismissed first, so at most one tip is on
        // screen. Both buttons just close it, and cancelling does nothing.
        tipDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
        if (tipDialog != null) {
            tipDialog.dismissAllowingStateLoss();
        }
        tipDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), content, "", getString(R.string.main_dlg_confirm), true);

        tipDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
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

        tipDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }

}
