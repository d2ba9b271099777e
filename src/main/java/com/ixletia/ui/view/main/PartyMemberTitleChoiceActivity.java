/*
 * Lets the user pick one party group from the list passed under "tag_choice_party_group_member".
 * Confirming opens GroupMeetingDetailActivity with that group, plus the meeting type and tag read
 * from the intent. Selection is single-choice: the select listener stores the reported group and
 * clears the flag on every other group. Confirm opens the detail for the selected group, or shows
 * a toast when none is selected. With a null or empty list only the tip text is shown, and the
 * confirm view is hidden.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.adapter.PartyGroupSelectAdapter;
import com.ixletia.ui.listener.SelectListener;

import utils.CommonUtil;

import java.util.ArrayList;

/**
 * 选择支委
 */
public class PartyMemberTitleChoiceActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView listView;
    TextView tipView;
    TextView titleView;
    TextView confirmView;
    ImageView backButton;
    LinearLayoutManager layoutManager;
    PartyGroupSelectAdapter adapter;
    /**
     * meetingType and meetingTag are only read from the intent and forwarded unchanged to the
     * detail screen.
     */
    int meetingType = 0;
    String meetingTag = "";
    TextView choiceMemberView;
    ArrayList<PartyGroup> groups;
    /**
     * Reset on each confirm tap and set once a selected group is found; when it stays false, the
     * toast is shown.
     */
    boolean hasSelection = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_meeting_recyclerview);
        readIntent();
        initViews();
    }

    private void readIntent() {
        meetingTag = getIntent().getStringExtra("tag_extra_meeting_tag");
        meetingType = getIntent().getIntExtra("tag_group_detail_meeting_type", 0);
        // This is an unchecked cast of the serializable extra. A missing extra leaves groups null,
        // which selects the empty-tip layout below.
        groups = (ArrayList<PartyGroup>) getIntent().getSerializableExtra("tag_choice_party_group_member");
    }

    private void initViews() {
        choiceMemberView = (TextView) findViewById(R.id.tv_choice_member);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        tipView = (TextView) findViewById(R.id.tv_tip);
        tipView.setText(getString(R.string.main_dlg_no_party_member_tip));
        titleView = (TextView) findViewById(R.id.tv_title);
        confirmView = (TextView) findViewById(R.id.tv_right);
        backButton = (ImageView) findViewById(R.id.iv_left);

        confirmView.setText(getString(R.string.main_dlg_confirm));

        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        titleView.setText(R.string.main_choice_party_member);
        // The confirm and hint views are hidden together with the list, so confirm can only be
        // tapped when groups is non-empty.
        if (groups != null && groups.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            choiceMemberView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            choiceMemberView.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        adapter = new PartyGroupSelectAdapter();
        listView.setAdapter(adapter);
        adapter.setData(groups, 0, false, false);
        adapter.notifyDataSetChanged();
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object select) {
                PartyGroup partyGroup = (PartyGroup) select;
                // Take groups A, B and C with B tapped. B is replaced by the adapter's copy and,
                // if now selected, its name is appended to the hint, while A and C are deselected.
                // Tapping B again leaves no group selected and resets the hint.
                for (int i = 0; i < groups.size(); i++) {
                    if (partyGroup.getId().equals(groups.get(i).getId())) {
                        groups.set(i, partyGroup);
                        if (groups.get(i).isSelect()) {
                            choiceMemberView.setText(getString(R.string.main_choice_party_member_tip) + groups.get(i).getName());
                        } else {
                            choiceMemberView.setText(getString(R.string.main_choice_party_member_tip));
                        }
                    } else {
                        groups.get(i).setSelect(false);
                    }
                }
                adapter.setData(groups, 0, false, false);
                // Every row is refreshed with the payload so that deselected rows update as well.
                adapter.notifyItemRangeChanged(0, groups.size(), "payload_adapter_member");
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
                hasSelection = false;
                // Only the first selected group is sent, and the loop stops after starting the
                // detail. This screen stays on the back stack.
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).isSelect()) {
                        hasSelection = true;
                        Intent intent = new Intent(PartyMemberTitleChoiceActivity.this, GroupMeetingDetailActivity.class);
                        intent.putExtra("tag_party_group_member_have_choice", groups.get(i));
                        intent.putExtra("tag_group_detail_meeting_type", meetingType);
                        intent.putExtra("tag_extra_meeting_tag", meetingTag);
                        startActivity(intent);
                        break;
                    }
                }
                if (!hasSelection) {
                    CommonUtil.showToast(PartyMemberTitleChoiceActivity.this,
                        getString(R.string.main_dlg_party_group_null), 1000);
                }
                break;
        }
    }
}
