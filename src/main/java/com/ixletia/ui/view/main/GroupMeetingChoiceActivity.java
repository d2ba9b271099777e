/*
 * Lets the user pick meeting members for one role (host, attendees, absentees or recorder) and
 * marks that choice on GroupUser objects in a list taken from GroupUserCache. onCreate loads the
 * list, findHostUid reads the mode from the intent and remembers the current host, and initViews
 * sets the title and select-all icon for that mode and binds the adapter. The adapter's
 * SelectListener reports taps, which are written back into the list. Confirm in onClick stores the
 * list through GroupUserCache.setUsers and returns a mode-specific result code to the caller.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.GroupUser;
import com.ixletia.ui.adapter.GroupUserAdapter;
import com.ixletia.ui.listener.SelectListener;

import java.util.ArrayList;

/**
 * 会议人员选择页面
 * */
public class GroupMeetingChoiceActivity extends BaseActivity implements View.OnClickListener{
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TextView titleView,tabNameView,tabPositionView,tabChoiceView,rightText;
    ImageView leftIcon,choiceIcon;
    GroupUserAdapter adapter;
    /**
     * users is the working list that every handler edits in place; savedUsers is only a fallback
     * source when users is empty.
     */
    ArrayList<GroupUser> users,savedUsers;
    /**
     * Host uid as it was when the page opened; in host mode, confirm uses it so the earlier host
     * also stays marked as joined.
     */
    String hostUid;
    int choiceType = 0;//1是选主持人 2是选参加人 3是选未参加人 4是选记录人
    int labelsType = -1;//标签分类，为2时选择党课授课人
    View lineView;
    int meetingType = 0;//会议类型，传给适配器

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth);//复用 layout_member_auth
        // Missing extra gives -1, so only callers that pass 2 get the lecturer title in host mode.
        labelsType = getIntent().getIntExtra("newLabelsType", -1);
        users = GroupUserCache.getUsers();
        savedUsers = GroupUserCache.getSavedUsers();
        // When the current cache list is empty but a saved list has entries, the page works
        // directly on the saved list object.
        if (users.size() == 0 && savedUsers.size() > 0){
            users = savedUsers;
        }
        // findHostUid must run first because it sets choiceType and meetingType, which initViews
        // reads.
        findHostUid();
        initViews();
    }

    /**
     * 找到主持人uid
     * */
    private void findHostUid() {
        // A missing mode extra leaves 0, which matches no branch below: the layout's default title
        // stays, and confirm finishes without setting a result.
        choiceType = getIntent().getIntExtra("tag_choice_type", 0);
        meetingType = getIntent().getIntExtra("tag_group_detail_meeting_type", 0);
        if (users != null){
            // Takes the first member flagged as host; if none is flagged, hostUid stays null.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).isHost()){
                    hostUid = users.get(i).getUid();
                    break;
                }
            }
        }
    }

    /**
     * 初始化页面
     * */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabNameView = (TextView) findViewById(R.id.tv_tab_name);
        tabPositionView = (TextView) findViewById(R.id.tv_tab_position);
        tabChoiceView = (TextView) findViewById(R.id.tv_tab_choice);
        choiceIcon = (ImageView) findViewById(R.id.iv_choice);
        choiceIcon.setOnClickListener(this);
        tabPositionView.setVisibility(View.VISIBLE);
        lineView = findViewById(R.id.line);
        // The divider's layout params are cast to LinearLayout.LayoutParams, so its parent in the
        // layout must be a LinearLayout; its height is set from the y30 dimension.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        linearParams.height = getResources().getDimensionPixelOffset(R.dimen.y30);
        lineView.setLayoutParams(linearParams);
        rightText.setText(getString(R.string.main_dlg_confirm));

        // Host and recorder modes are single choice, so the select-all icon is hidden; attendee
        // and absentee modes show it and label the tab as select all.
        if (choiceType == 1){
            if (labelsType == 2){
                titleView.setText("选择党课授课人");
            }else {
                titleView.setText(getString(R.string.main_member_choice_host_people));
            }
            choiceIcon.setVisibility(View.GONE);
        }else if (choiceType == 2){
            titleView.setText(getString(R.string.main_member_choice_join_people));
            choiceIcon.setVisibility(View.VISIBLE);
            tabChoiceView.setText(getString(R.string.main_all_choice));
            tabChoiceView.setTextColor(getResources().getColor(R.color.accent_more));
        }else if (choiceType == 3){
            titleView.setText(getString(R.string.main_member_choice_join_no_people));
            choiceIcon.setVisibility(View.VISIBLE);
            tabChoiceView.setText(getString(R.string.main_all_choice));
            tabChoiceView.setTextColor(getResources().getColor(R.color.accent_more));
        }else if (choiceType == 4){
            titleView.setText("选择记录人");
            choiceIcon.setVisibility(View.GONE);
        }
        rightText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        // This unbraced if guards the whole if / else-if chain that follows.
        if (users != null)
        if (choiceType == 2){//全选 选参会人
            // The icon is selected only if every eligible member (not host, not recorder, not
            // marked absent) is joined. With three eligible members and two joined, the loop
            // reaches the unjoined one, sets false and stops. With no eligible members it stays
            // false.
            boolean isSelect = false;
            for (int i = 0; i < users.size(); i++) {
                if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoinNo()) {
                    if (users.get(i).isJoin()){
                        isSelect = true;
                    }else {
                        isSelect = false;
                        break;
                    }
                }
            }

            if (isSelect){
                choiceIcon.setSelected(true);
            }else {
                choiceIcon.setSelected(false);
            }
        }else if (choiceType == 3){//全选 选未参会人
            // Mirror of the attendee check: eligible members exclude anyone already joined, and
            // all of them must be marked absent.
            boolean isSelect = false;
            for (int i = 0; i < users.size(); i++) {
                if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoin()) {
                    if (users.get(i).isJoinNo()){
                        isSelect = true;
                    }else {
                        isSelect = false;
                        break;
                    }
                }
            }

            if (isSelect){
                choiceIcon.setSelected(true);
            }else {
                choiceIcon.setSelected(false);
            }
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupUserAdapter();
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter receives the same list reference, so changes made here and in the adapter
        // are to the same objects.
        adapter.setData(users, choiceType, meetingType);
        adapter.notifyDataSetChanged();

        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object o) {
                // The adapter passes back the tapped member, possibly with its flags already
                // changed.
                GroupUser holder = (GroupUser) o;

                // Single choice: the tapped member replaces its entry and every other member loses
                // the host flag. Then all rows are refreshed with the payload so the previous
                // host's row clears too.
                if (choiceType == 1){//主持人
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            if (holder.getUid().equals(users.get(i).getUid())){
                                users.set(i, holder);
                            }else {
                                GroupUser groupUser = users.get(i);
                                groupUser.setHost(false);
                                users.set(i, groupUser);
                            }
                        }
                        adapter.notifyItemRangeChanged(0, users.size(), "payload_adapter");
                    }
                }else if (choiceType == 2){//参加人
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            // Only the matching entry is replaced and redrawn, since other members
                            // keep their state; the select-all icon is then recomputed.
                            if (holder.getUid().equals(users.get(i).getUid())){
                                users.set(i, holder);
                                adapter.notifyItemChanged(i, "payload_adapter");
                                break;
                            }
                        }
                    }

                    if (users != null){//全选
                        boolean isSelect = false;
                        for (int i = 0; i < users.size(); i++) {
                            // This recheck after a tap skips host, recorder and absent members,
                            // like the check at creation and in the icon toggle.
                            if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoinNo()) {
                                if (users.get(i).isJoin()){
                                    isSelect = true;
                                }else {
                                    isSelect = false;
                                    break;
                                }
                            }
                        }

                        if (isSelect){
                            choiceIcon.setSelected(true);
                        }else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }else if (choiceType == 3){//未参加人
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            // Same as the attendee case, but for the absent flag.
                            if (holder.getUid().equals(users.get(i).getUid())){
                                users.set(i, holder);
                                adapter.notifyItemChanged(i, "payload_adapter");
                                break;
                            }
                        }
                    }

                    if (users != null){//全选
                        boolean isSelect = false;
                        for (int i = 0; i < users.size(); i++) {
                            // Absentee recheck uses the same eligibility as at creation: host,
                            // recorder and joined members are skipped.
                            if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoin()) {
                                if (users.get(i).isJoinNo()){
                                    isSelect = true;
                                }else {
                                    isSelect = false;
                                    break;
                                }
                            }
                        }

                        if (isSelect){
                            choiceIcon.setSelected(true);
                        }else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }else if (choiceType == 4){//记录人
                    // Single choice like host mode: every other member loses the recorder flag.
                    // The whole list is then reloaded with notifyDataSetChanged rather than a
                    // payload range update.
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            if (holder.getUid().equals(users.get(i).getUid())){
                                users.set(i, holder);
                            }else {
                                GroupUser groupUser = users.get(i);
                                groupUser.setJilu(false);
                                users.set(i, groupUser);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_right:
                // The intent carries no extras; the caller reads the chosen members back from
                // GroupUserCache.
                Intent intent = new Intent(this, GroupMeetingDetailActivity.class);
                if (choiceType == 1){
                    // Both the newly chosen host and the host found at opening are marked joined.
                    // If A was host at opening and the user picked B, A and B both end up joined.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).isHost()){
                            users.get(i).setJoin(true);
                        }
                        if (users.get(i).getUid().equals(hostUid)){
                            users.get(i).setJoin(true);
                        }
                    }
                    GroupUserCache.setUsers(users);
                    // Each mode returns its own result code so the caller can tell which role was
                    // edited.
                    setResult(13012, intent);
                }else if (choiceType == 2){
                    // The current host is always counted as an attendee, even if unselected in the
                    // list.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).isHost()){
                            users.get(i).setJoin(true);
                        }
                    }
                    GroupUserCache.setUsers(users);
                    setResult(13013, intent);
                }else if (choiceType == 3){
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).isHost()){
                            users.get(i).setJoin(true);
                        }
                    }
                    GroupUserCache.setUsers(users);
                    setResult(13014, intent);
                }else if (choiceType == 4){
                    // The chosen recorder is marked as joined before saving.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).isJilu()){
                            users.get(i).setJoin(true);
                        }
                    }
                    GroupUserCache.setUsers(users);
                    setResult(130166, intent);
                }

                // Finishes in every case; for a mode outside 1 to 4 no result is set and the cache
                // is not written.
                finish();
                break;
            case R.id.iv_left:
                // Leaves without calling GroupUserCache.setUsers or setResult.
                onBackPressed();
                break;
            case R.id.iv_choice:
                // Toggle: if every eligible member is already joined, all of them are unjoined;
                // otherwise all are joined. Host, recorder and absent members are left untouched.
                if (users != null) {
                    if (choiceType == 2){//全选
                        boolean isSelect = false;
                        for (int i = 0; i < users.size(); i++) {
                            if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoinNo()) {
                                if (users.get(i).isJoin()){
                                    isSelect = true;
                                }else {
                                    isSelect = false;
                                    break;
                                }
                            }
                        }

                        if (isSelect){//取消
                            for (int i = 0; i < users.size(); i++) {
                                if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoinNo()) {
                                    users.get(i).setJoin(false);
                                }
                            }
                            choiceIcon.setSelected(false);
                        }else {//全选
                            for (int i = 0; i < users.size(); i++) {
                                if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoinNo()) {
                                    users.get(i).setJoin(true);
                                }
                            }
                            choiceIcon.setSelected(true);
                        }
                    }else  if (choiceType == 3){//全选
                        // Same toggle for absentees; members already joined are skipped, so the
                        // toggle never makes anyone both joined and absent.
                        boolean isSelect = false;
                        for (int i = 0; i < users.size(); i++) {
                            if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoin()) {
                                if (users.get(i).isJoinNo()){
                                    isSelect = true;
                                }else {
                                    isSelect = false;
                                    break;
                                }
                            }
                        }

                        if (isSelect){//取消
                            for (int i = 0; i < users.size(); i++) {
                                if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoin()) {
                                    users.get(i).setJoinNo(false);
                                }
                            }
                            choiceIcon.setSelected(false);
                        }else {//全选
                            for (int i = 0; i < users.size(); i++) {
                                if (!users.get(i).isHost() && !users.get(i).isJilu() && !users.get(i).isJoin()) {
                                    users.get(i).setJoinNo(true);
                                }
                            }
                            choiceIcon.setSelected(true);
                        }
                    }

                    // Every row may have changed, so the full range is refreshed with the payload.
                    adapter.notifyItemRangeChanged(0 , users.size(), "payload_adapter");
                }
                break;
            // Other views registered with this listener need no action.
            default:

                break;
        }
    }
}
