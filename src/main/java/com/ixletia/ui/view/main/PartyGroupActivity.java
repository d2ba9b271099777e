/*
 * Lists the party groups fetched for the current user's group id. It switches between an empty
 * tip, a plain list and a list with a save/reorder bar, depending on how many groups come back.
 * The save icon toggles an edit mode: the first tap enables long-press dragging, in which
 * swapCallback reorders the shared groups list, and the second tap submits that order through
 * RankRequest. Creating a group first fetches the group's users and checks head counts before it
 * opens PartyGroupChoiceActivity. The list reloads on the "broadcast_refresh_success" broadcast or
 * on result code 11008, and onDestroy cancels any pending requests and unregisters the receiver.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.adapter.PartyGroupAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.listener.UserListListener;
import com.ixletia.ui.view.dataRequest.GroupDataRequests;
import com.ixletia.ui.view.dataRequest.PartyRequests.PartyGroupsRequest;
import com.ixletia.ui.view.dataRequest.PartyRequests.RankRequest;
import com.ixletia.ui.view.dataRequest.swipe.DragSortCallbacks;
import com.ixletia.ui.view.dataRequest.swipe.DragSortHelper;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 支部组织界面
 */

public class PartyGroupActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton, saveIcon, createIcon;
    PartyGroupAdapter adapter;

    RecyclerView listView;
    RelativeLayout saveLayout, tipLayout;
    TextView titleView, rightView;
    LinearLayoutManager layoutManager;
    DialogHelper loader;
    User currentUser;
    /**
     * Holds the latest non-empty list from loadGroups. swapCallback reorders it in place and
     * saveRank submits it, so the order sent is the dragged order.
     */
    ArrayList<PartyGroup> groups;
    DragSortHelper touchHelper;
    MessageDialogFragment noContentDialog, tipsDialog;

    /**
     * Values for showState. 0 shows only the empty tip, 1 shows only the list, and 2 shows the
     * list plus the save/reorder bar.
     */
    final int stateEmpty = 0;
    final int stateSingle = 1;
    final int stateMulti = 2;

    /**
     * These are the handles of the group load, rank submit and member fetch. They are kept so that
     * onDestroy can cancel any of them that is not already cancelled.
     */
    Network.Cancelable groupRequest, rankRequest, memberRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_party_group);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        tipLayout = (RelativeLayout) findViewById(R.id.ll_tip);
        saveLayout = (RelativeLayout) findViewById(R.id.rl_save);
        saveIcon = (ImageView) findViewById(R.id.iv_save);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        createIcon = (ImageView) findViewById(R.id.iv_create);
        createIcon.setOnClickListener(this);

        adapter = new PartyGroupAdapter();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        titleView.setText(getString(R.string.main_page_party_member));
        rightView.setText(getString(R.string.main_party_small_organize_create));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveIcon.setOnClickListener(this);

        loader = new DialogHelper(getSupportFragmentManager());
        currentUser = UserManager.getInstance().getUser();

        // Tapping a group opens its editor with the group as a serializable extra. The editor's
        // result comes back to onActivityResult under request code 0.
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object select) {
                if (select instanceof PartyGroup) {
                    PartyGroup g = (PartyGroup) select;
                    Intent intent = new Intent(PartyGroupActivity.this, EditPartyGroupActivity.class);
                    intent.putExtra("tag_edit_party_group", g);
                    startActivityForResult(intent, 0);
                }
            }
        });
        // Dragging starts disabled. It is only switched on while the save icon is in its selected
        // (editing) state, see onClick.
        touchHelper = new DragSortHelper(swapCallback);
        touchHelper.attachToRecyclerView(listView);
        touchHelper.setLongPressDragEnabled(false);

        // This is the initial fetch. The loading dialog shown in loadPartyGroups is dismissed in
        // onPartyGroupsResult.
        loadGroups();

        try {
            // While this activity exists, the receiver reloads the list whenever a
            // "broadcast_refresh_success" broadcast arrives. It is unregistered in onDestroy.
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_refresh_success");
            registerReceiver(refreshReceiver,filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                openCreateGroup();
                break;
            case R.id.iv_save:
                // Selected means editing is on. A tap in that state submits the current order and
                // locks dragging again; a tap while unselected enables long-press dragging. The
                // flag is flipped after the branch, so it then reflects the new mode.
                if (saveIcon.isSelected()) {
                    saveRank();
                    touchHelper.setLongPressDragEnabled(false);
                } else {
                    touchHelper.setLongPressDragEnabled(true);
                }
                saveIcon.setSelected(!saveIcon.isSelected());
                break;
            case R.id.iv_create:
                openCreateGroup();
                break;
        }
    }

    /**
     * Unknown state values change nothing. The save bar is shown only for stateMulti, the only
     * state where there is more than one row to reorder.
     */
    public void showState(int state) {
        switch (state) {
            case stateEmpty:
                tipLayout.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                break;
            case stateSingle:
                tipLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            case stateMulti:
                tipLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Swaps the two positions in groups and tells the adapter to animate the move, so the list and
     * the screen stay in the same order. It returns false while groups is still null, meaning no
     * non-empty load has arrived yet.
     */
    private DragSortCallbacks.SwapCallback swapCallback = new DragSortCallbacks.SwapCallback() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (groups != null) {
                Collections.swap(groups, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }
    };

    /**
     * Fetches the party groups for currentUser's group id. The anonymous subclass overrides
     * loadPartyGroups to capture the request handle and show the loading dialog, and overrides
     * onPartyGroupsResult to render the reply.
     */
    private void loadGroups() {
        new PartyGroupsRequest() {
            @Override
            protected void onPartyGroupsResult(ArrayList<PartyGroup> groupList, String msg) {
                if (loader != null) {
                    loader.dismissLoading();
                }
                // A null or empty result toasts the server message, if there is one, and shows the
                // empty state. In that case groups keeps its previous value.
                if (groupList != null && groupList.size() > 0) {
                    groups = groupList;
                    if (groups != null && groups.size() != 0) {
                        // With one group only the list is shown; with two or more the save bar for
                        // reordering is shown as well. For example, three groups give stateMulti.
                        if (groups.size() == 1) {
                            showState(stateSingle);
                            adapter.setGroups(groups);
                            adapter.notifyDataSetChanged();
                        } else if (groups.size() > 1) {
                            showState(stateMulti);
                            adapter.setGroups(groups);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showState(stateEmpty);
                    }
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        CommonUtil.showToast(PartyGroupActivity.this, msg, 1000);
                    }
                    showState(stateEmpty);
                }
            }

            @Override
            public void loadPartyGroups(String group_id) {
                super.loadPartyGroups(group_id);
                // request is only set by super.loadPartyGroups, so it is read after that call. It
                // is stored for cancellation in onDestroy and also passed to the loading dialog.
                PartyGroupActivity.this.groupRequest = request;
                loader.showLoading("http_tag_party_group", null, request);
            }
        }.loadPartyGroups(currentUser.getGroup());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.dismissLoading();
        }
        // Each request is cancelled only if it exists and is not already cancelled. Any of them
        // can be null when its action was never started.
        if (groupRequest != null && !groupRequest.isCanceled()) {
            groupRequest.cancel();
        }
        if (rankRequest != null && !rankRequest.isCanceled()) {
            rankRequest.cancel();
        }
        if (memberRequest != null && !memberRequest.isCanceled()) {
            memberRequest.cancel();
        }
        // This pairs with the registerReceiver call in initViews.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Submits groups in its current, dragged order for currentUser, using the same
     * capture-after-super pattern as loadGroups. The result only dismisses the loading dialog and
     * toasts any message; the success flag is not checked.
     */
    private void saveRank() {
        new RankRequest() {
            @Override
            protected void onRankResult(boolean success, String msg) {
                loader.dismissLoading();
                if (!TextUtils.isEmpty(msg)) {
                    CommonUtil.showToast(PartyGroupActivity.this, msg, 1000);
                }
            }

            @Override
            public void submitRank(ArrayList<PartyGroup> groups, User current) {
                super.submitRank(groups, current);
                PartyGroupActivity.this.rankRequest = request;
                loader.showLoading("http_tag_party_rank", null, request);
            }
        }.submitRank(groups, currentUser);
    }

    private void openCreateGroup() {
        // Fetches the users of currentUser's group. The previous memberRequest and the loader are
        // passed to the helper, and the returned handle replaces memberRequest.
        memberRequest = new GroupDataRequests().fetchGroupUsers(currentUser, memberRequest, loader, new UserListListener() {
            @Override
            public void onUsersLoaded(ArrayList<User> users) {
                // With 0–5 users a dialog is shown whose confirm leaves this screen. With six or
                // more, the users with an empty party group are counted, and at least three are
                // needed. For example, 8 users of which 2 are unassigned show the tip, while 3
                // unassigned open the choice screen. A null list does nothing.
                if (users != null && users.size() < 6) {
                    showBackDialog(getString(R.string.main_party_small_organize_people_tip));
                } else if (users != null && users.size() > 5) {
                    ArrayList<User> nullGroupUsers = new ArrayList<>();
                    for (int i = 0; i < users.size(); i++) {
                        if (TextUtils.isEmpty(users.get(i).getPartyGroup())) {
                            nullGroupUsers.add(users.get(i));
                        }
                    }
                    if (nullGroupUsers.size() < 3) {
                        showTipDialog(getString(R.string.main_no_party_group_member_tip));
                    } else {
                        Intent intent = new Intent(PartyGroupActivity.this, PartyGroupChoiceActivity.class);
                        // The full user list travels through the static GroupUserCache rather than
                        // the intent. Type 0 makes PartyGroupChoiceActivity build a new group.
                        GroupUserCache.setUsers(users);
                        intent.putExtra("tag_choice_party_group_type", 0);
                        startActivityForResult(intent, 0);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                CommonUtil.showToast(PartyGroupActivity.this, msg, 1000);
            }
        });
    }

    private void showTipDialog(String tips) {
        // Any dialog already shown under this tag is dismissed first, so repeated taps do not
        // stack dialogs. Both buttons only close the dialog.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager()
            .findFragmentByTag("TipsDialogFragment");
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
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    private void showBackDialog(String tips) {
        // Works like showTipDialog under its own tag, except that confirming also calls
        // onBackPressed and leaves this screen.
        noContentDialog = (MessageDialogFragment) getSupportFragmentManager()
            .findFragmentByTag("tag_submission_detail_no_content");
        if (noContentDialog != null) {
            noContentDialog.dismissAllowingStateLoss();
        }
        noContentDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
            tips, "", getString(R.string.main_dlg_confirm), true);
        noContentDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialogFragment) {
                PartyGroupActivity.this.onBackPressed();
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        noContentDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits this action.
            if (intent != null && intent.getAction().equals("broadcast_refresh_success")) {
                loadGroups();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 11008 with a non-null data intent reloads the list, and the request
        // code is ignored. Other results, such as a plain back press, leave the list as it is.
        if (resultCode == 11008) {
            if (data != null) {
                loadGroups();
            }
        }
    }
}
