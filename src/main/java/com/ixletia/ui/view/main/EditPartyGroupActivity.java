/*
 * Lets the user create or edit a party group, including its name, its members and its leader, and
 * then save or delete it with network requests. The group being edited is held in partyGroup,
 * which comes from an intent extra in onCreate. Its members are shown in a four-column grid by
 * UserAdapter4 and are redrawn through refreshMembers after every change. The add and set-leader
 * actions start other activities with request code 0, and onActivityResult rebuilds partyGroup
 * from the returned extras with the leader first. Each request handle is kept in a field so that
 * it can be canceled before it is reissued and again in onDestroy.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.PartyGroup;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.adapter.UserAdapter4;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.UserActionListener;
import com.ixletia.ui.listener.UserListListener;
import com.ixletia.ui.view.dataRequest.GroupDataRequests;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.dialog.UserInfoDialogFragment;

import greendao.robot.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

/**
 * The activity is its own click listener, and onClick dispatches on the view id for the back,
 * save, add, remove, delete and set-leader views.
 */
public class EditPartyGroupActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    ImageView addButton;
    ImageView removeButton;
    ImageView deleteGroupButton;
    TextView titleText;
    TextView saveText;
    EditText groupNameInput;
    RecyclerView memberList;
    RelativeLayout setLeaderLayout;

    GridLayoutManager layoutManager;
    UserAdapter4 adapter;

    /**
     * The group being edited. initViews uses it without null checks, so it must be set before
     * initViews runs. onUserRemove changes its member list in place, and onActivityResult replaces
     * the whole object.
     */
    PartyGroup partyGroup;
    /**
     * After loadIntentData this is the same list object as partyGroup.getMembers().
     * onActivityResult clears and refills it, then installs it back into the new partyGroup, so
     * the two stay the same object.
     */
    ArrayList<User> members;
    /**
     * The pool of users that is handed back to GroupUserCache before the chooser opens for a new
     * group. It is replaced from the result extra in the 11009 branch of onActivityResult.
     */
    ArrayList<User> allUsers;

    //放弃操作dialog
    MessageDialogFragment giveUpDialog;
    //提示dialog
    MessageDialogFragment tipsDialog;

    /**
     * The delete confirmation dialog. Its positive button is the only path shown here that reaches
     * deleteGroup.
     */
    EditDialogFragment confirmDialog;

    /**
     * These are the handles of in-flight requests. Each one is canceled before the same kind of
     * request is sent again, and all of them are canceled in onDestroy.
     */
    Network.Cancelable createRequest;
    Network.Cancelable updateRequest;
    Network.Cancelable deleteRequest;
    Network.Cancelable memberRequest;

    /**
     * Shows a loading indicator tied to a request handle. Every network callback dismisses it, and
     * so does onDestroy.
     */
    DialogHelper loadingManager;
    //remove mode
    final int removeMode = 2;
    //add mode
    final int addMode = 1;
    //当前操作模式，1为添加，2为移除
    int operationMode = addMode;

    /**
     * These tags are passed to showLoading and identify the loading indicator for create, update
     * and delete.
     */
    final String createRequestTag = "http_create_party_group";
    final String saveRequestTag = "http_save_party_group";
    final String deleteRequestTag = "http_del_party_group";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_party_group);

        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        // The starting activity must supply this extra. Without it partyGroup is null, and the
        // next line throws a NullPointerException.
        partyGroup = (PartyGroup) getIntent().getSerializableExtra("tag_edit_party_group");
        // The user pool is taken from GroupUserCache, not from the intent.
        allUsers = GroupUserCache.getCachedUsers();
        loadingManager = new DialogHelper(getSupportFragmentManager());

        // This makes members an alias of the group's own list, which refreshMembers and
        // onActivityResult rely on.
        members = partyGroup.getMembers();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.iv_left);
        addButton = (ImageView) findViewById(R.id.iv_add);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        deleteGroupButton = (ImageView) findViewById(R.id.iv_del_group);
        titleText = (TextView) findViewById(R.id.tv_title);
        saveText = (TextView) findViewById(R.id.tv_right);
        // The right-hand title view is made visible because it serves as the save action on this
        // screen.
        saveText.setVisibility(View.VISIBLE);
        groupNameInput = (EditText) findViewById(R.id.et_group_name);
        memberList = (RecyclerView) findViewById(R.id.rv_list);
        setLeaderLayout = (RelativeLayout) findViewById(R.id.rl_set_leader);

        backButton.setOnClickListener(this);
        titleText.setText(getString(R.string.main_party_small_organize_operation));
        saveText.setText(getString(R.string.main_dlg_save));
        saveText.setOnClickListener(this);

        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        setLeaderLayout.setOnClickListener(this);
        deleteGroupButton.setOnClickListener(this);

        // An empty id marks a group that has not been created yet. Delete is hidden for it, and
        // save sends it to createGroup instead of updateGroup.
        if(TextUtils.isEmpty(partyGroup.getId())){
            deleteGroupButton.setVisibility(View.GONE);
        } else {
            deleteGroupButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(partyGroup.getName())) {
            groupNameInput.setText(partyGroup.getName());
        }


        // Remove is offered only above three members, in line with the three-member minimum that
        // save and onUserRemove enforce. With 3 members the button is hidden, and with 4 it is
        // shown. When the member list is null, neither branch runs and the layout's own visibility
        // stays.
        if (partyGroup.getMembers() != null && (partyGroup.getMembers().size() == 3 || partyGroup.getMembers().size() < 3)) {//if members <= 3,hide the remove button

            removeButton.setVisibility(View.GONE);
        } else if (partyGroup.getMembers() != null && partyGroup.getMembers().size() > 3) {
            removeButton.setVisibility(View.VISIBLE);
        }

        // This is a vertical grid with 4 columns, so 6 members take two rows: 4 in the first and 2
        // in the second.
        layoutManager = new GridLayoutManager(EditPartyGroupActivity.this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        adapter = new UserAdapter4();
        memberList.setAdapter(adapter);
        // The first draw never shows delete markers, because the screen opens in add mode.
        refreshMembers(false);

        // The adapter reports taps through this listener. onUserAdd opens a user info dialog and
        // onUserRemove deletes a member.
        adapter.setPresenter(new UserActionListener() {
            @Override
            public void onUserAdd(User user) {
                if (user != null) {
                    // Any info dialog still showing under the same tag is dismissed first, so only
                    // one stays on screen.
                    UserInfoDialogFragment dialogFragment = (UserInfoDialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("userdialogfragment");
                    if (dialogFragment != null && dialogFragment.isAdded()) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    UserInfoDialogFragment fragment = UserInfoDialogFragment.newInstance(user);
                    fragment.setCancelable(true);
                    // show is wrapped in try so that a failure, for example after the state has
                    // been saved, is printed and not raised.
                    try {
                        fragment.show(getSupportFragmentManager(), "userdialogfragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onUserRemove(User user) {
                //班组人员超过3人时才能移除
                if (partyGroup.getMembers().size() > 3) {
                    for (int i = 0; i < partyGroup.getMembers().size(); i++) {
                        // Members are matched by uid, and only the first match is removed. If no
                        // uid matches, the list is unchanged but is still redrawn.
                        if (user.getUid().equals(partyGroup.getMembers().get(i).getUid())) {
                            partyGroup.getMembers().remove(i);
                            break;
                        }
                    }
                    // The redraw stays in remove mode. refreshMembers also clears the leader if
                    // the removed user was the leader.
                    refreshMembers(true);
                } else {
                    //提示用户删除三人以上
                    showTipsDialog(getString(R.string.main_party_small_organize_del_tip));
                }

            }
        });

        // Only afterTextChanged does any work. It re-evaluates the save view on every edit.
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        // This sets the initial enabled state for a name that was filled in from partyGroup.
        updateSaveButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Back goes through onBackPressed, which asks for confirmation instead of closing
                // at once.
                onBackPressed();
                break;
            case R.id.iv_del_group:
                showConfirmDialog(getString(R.string.main_group_member_del_tip));
                break;
            case R.id.tv_right:
                // A name made only of spaces does not reach this point, because updateSaveButton
                // disables the save view for it and a disabled view gets no clicks.
                if (TextUtils.isEmpty(groupNameInput.getText().toString())) {//班组名不能为空
                    showTipsDialog(getString(R.string.main_party_small_organize_no_name));
                    return;
                }

                // Saving needs at least three members. With 2 members the tip is shown and no
                // request is sent.
                if (partyGroup == null || partyGroup.getMembers() == null
                        || (partyGroup.getMembers().size() < 3)) {
                    showTipsDialog(getString(R.string.main_create_party_member_people_no_tip));
                    return;
                }
               // The same rule as the delete button applies here: an empty id means create and any
               // other id means update.
               if(TextUtils.isEmpty(partyGroup.getId())){
                   createGroup();
               } else {
                   updateGroup();
               }

                break;
            case R.id.iv_add:
                //新建班组时使用缓存的人员，已有班组时重新获取人员

                if(TextUtils.isEmpty(partyGroup.getId())){
                    // For a group that has no id yet, the chooser is opened with type 1, and the
                    // current allUsers is passed through GroupUserCache rather than as an extra.
                    Intent intent = new Intent(EditPartyGroupActivity.this, PartyGroupChoiceActivity.class);
                    intent.putExtra("tag_choice_party_group_type", 1);
                    intent.putExtra("tag_choice_party_group_edit", partyGroup);
                    GroupUserCache.setCachedUsers(allUsers);
                    startActivityForResult(intent, 0);
                } else {
                    User user= UserManager.getInstance().getUser();
                    // For an existing group, the users are fetched again first. The previous
                    // memberRequest handle is passed in and the returned one replaces it, so
                    // onDestroy can cancel it. A failure only shows a toast.
                    memberRequest = new GroupDataRequests().fetchGroupUsers(user, memberRequest, loadingManager, new UserListListener() {
                        @Override
                        public void onUsersLoaded(ArrayList<User> users) {
                            Intent intent = new Intent(EditPartyGroupActivity.this, PartyGroupChoiceActivity.class);
                            intent.putExtra("tag_choice_party_group_type", 2);
                            intent.putExtra("tag_choice_party_group_edit", partyGroup);
                            GroupUserCache.setCachedUsers(users);
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onError(String message) {
                            CommonUtil.showToast(EditPartyGroupActivity.this,message,1000);
                        }
                    });
                }


                break;
            case R.id.iv_remove:
                // Remove mode hides both the add and remove buttons and redraws the grid with
                // delete markers.
                operationMode = removeMode;
                updateAddRemoveVisibility(operationMode);
                refreshMembers(true);
                break;
            case R.id.rl_set_leader:
                // The whole group is sent to the leader screen, and its result comes back through
                // onActivityResult with the same request code 0.
                Intent intent = new Intent(EditPartyGroupActivity.this, SettingPartyGroupActivity.class);
                intent.putExtra("tag_setting_party_group", partyGroup);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * 更新添加移除按钮的显示与隐藏状态
     */
    private void updateAddRemoveVisibility(int mode) {
        // In add mode both buttons are shown and in remove mode both are hidden. Any other value
        // leaves them as they are.
        if (mode == addMode) {
            addButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
        } else if (mode == removeMode) {
            addButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }
    }

    private void returnToList() {
        // A refresh broadcast is sent first so that listeners can reload, and then the list screen
        // is started.
        sendBroadcast(new Intent("broadcast_refresh_success"));

        startActivity(new Intent(EditPartyGroupActivity.this, PartyGroupActivity.class));
    }


    /**
     * 显示提示dialog
     */
    private void showTipsDialog(String tips) {
        // A tips dialog still on screen under this tag is dismissed before the new one is shown,
        // so they do not stack.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        // The negative text is empty. Both buttons only dismiss the dialog.
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                tips, "", getString(R.string.main_dlg_confirm), true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }


    /**
     * 显示删除确认dialog
     */
    private void showConfirmDialog(String tips) {
        // Any earlier confirmation under "tag_dialog" is dismissed first. Only the positive button
        // triggers deletion, and deleteGroup runs before this dialog is dismissed.
        confirmDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                tips,
                getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                deleteGroup();
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getSupportFragmentManager(), "tag_dialog");
    }




    private void updateSaveButton() {

        // The name is trimmed before the check, so "  " disables save while " a " enables it.
        if (TextUtils.isEmpty(groupNameInput.getText().toString().trim())) {
            saveText.setEnabled(false);
        } else {
            saveText.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This result replaces partyGroup with the returned group and rebuilds members with the
        // leader first. For example, if [A, B, C] comes back with C as leader, it becomes [C, A,
        // B]. When no uid matches the leader, the order is kept.
        if (resultCode == 11007) {

            if (data != null) {

                partyGroup = (PartyGroup) data.getSerializableExtra("EXTRA_SETTING_PARTY_GROUP_DATA");
                // This is the returned group's own list. Removing the leader from it is harmless,
                // because setMembers replaces it with members.
                final ArrayList<User> needAddedUsers = partyGroup.getMembers();

                if (members != null) {
                    members.clear();
                } else {
                    members = new ArrayList<User>();
                }

                //把队长放在第一个
                for (int i = 0; i < needAddedUsers.size(); i++) {
                    // Each member's uid must be non-null here, because equals is called on it.
                    if (needAddedUsers.get(i).getUid().equals(partyGroup.getLeader())) {
                        members.add(needAddedUsers.get(i));
                        needAddedUsers.remove(i);
                        break;
                    }
                }
                members.addAll(needAddedUsers);

                // The rebuilt list becomes the group's member list, which keeps the alias with the
                // members field.
                partyGroup.setMembers(members);

                // In remove mode the redraw keeps the delete markers. In add mode it draws the
                // grid without them.
                if (operationMode == removeMode) {
                    refreshMembers(true);
                } else if (operationMode == addMode) {//在添加模式下刷新队员列表时， 不显示删除按钮
                    refreshMembers(false);
                }

                // Exactly three members hides remove and more than three shows it. Fewer than
                // three, or a null list, leaves the button as it was.
                if (partyGroup.getMembers() != null && partyGroup.getMembers().size() == 3) {//if members == 3,hide the remove button

                    removeButton.setVisibility(View.GONE);
                } else if (partyGroup.getMembers() != null && partyGroup.getMembers().size() > 3) {
                    removeButton.setVisibility(View.VISIBLE);
                }

            }


        } else if (resultCode == 11009) {
            // This branch also replaces allUsers from its own extra. It always redraws without
            // delete markers, whatever the current mode.
            if (data != null) {
                partyGroup = (PartyGroup) data.getSerializableExtra("tag_edit_party_group");
                allUsers = (ArrayList<User>) data.getSerializableExtra("tag_edit_party_group_all_users");
                final ArrayList<User> needAddedUsers = partyGroup.getMembers();

                if (members != null) {
                    members.clear();
                } else {
                    members = new ArrayList<User>();
                }

                //把队长放在第一个
                for (int i = 0; i < needAddedUsers.size(); i++) {
                    if (needAddedUsers.get(i).getUid().equals(partyGroup.getLeader())) {
                        members.add(needAddedUsers.get(i));
                        needAddedUsers.remove(i);
                        break;
                    }
                }
                members.addAll(needAddedUsers);

                partyGroup.setMembers(members);
                refreshMembers(false);

                if (partyGroup.getMembers() != null && partyGroup.getMembers().size() == 3) {//if members == 3,hide the remove button

                    removeButton.setVisibility(View.GONE);
                } else if (partyGroup.getMembers() != null && partyGroup.getMembers().size() > 3) {
                    removeButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * The leader is passed to the adapter only while that uid is still among the members. For
     * example, with leader "u2" and members u1 and u3, the leader is reset to "" and the adapter
     * is told there is no leader. When the leader is already empty, the current members field is
     * drawn without being reread from partyGroup.
     */
    private void refreshMembers(boolean isRemoveMode) {

        if (!TextUtils.isEmpty(partyGroup.getLeader())) {

            // The members field is re-synced from the group, because onActivityResult or the
            // intent may have changed the list object.
            members = partyGroup.getMembers();

            //判断队长是否在当前member中
            boolean isLeaderExit = false;

            for (int i = 0; i < members.size(); i++) {

                if (members.get(i).getUid().equals(partyGroup.getLeader())) {

                    isLeaderExit = true;
                    break;
                }
            }

            if (isLeaderExit) {

                adapter.setData(members,true,isRemoveMode);
                adapter.notifyDataSetChanged();
            } else {//不在则清空队长

                // Clearing the leader here means the next create or update sends an empty "leader"
                // value.
                partyGroup.setLeader("");
                adapter.setData(members,false,isRemoveMode);
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setData(members,false,isRemoveMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    private void showGiveUpDialog() {
        // Any earlier give-up dialog under this tag is dismissed first, so only one is shown.
        giveUpDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
        if (giveUpDialog != null) {
            giveUpDialog.dismissAllowingStateLoss();
        }
        giveUpDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                getString(R.string.main_give_up_operation),
                getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm));


        giveUpDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {

                // The callbacks dismiss the giveUpDialog field rather than the dialog parameter
                // they receive.
                giveUpDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {

                // Confirming the dialog discards the edits and goes back to the list without
                // saving.
                giveUpDialog.dismissAllowingStateLoss();
                returnToList();
            }

            @Override
            public void onCancel() {

            }
        });
        giveUpDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }

    /**
     * 创建班组
     */
    private void createGroup() {
        // An unfinished earlier create is canceled so that only one create request is in flight.
        if (createRequest != null && !createRequest.isCanceled()) {
            createRequest.cancel();
        }

        final User loginUser = UserManager.getInstance().getUser();
        // Without a login user or a login group the method returns silently, with no spinner and
        // no message.
        if (partyGroup == null || partyGroup.getMembers() == null
                || loginUser == null || TextUtils.isEmpty(loginUser.getGroup())) {
            return;
        }
        try {
            // The body holds the untrimmed name, the login group, an array of member uids, and the
            // leader, which may be "" after refreshMembers.
            final JSONObject dateJSONObject = new JSONObject();
            final JSONArray array = new JSONArray();
            if (partyGroup.getMembers() != null) {
                for (User user : partyGroup.getMembers()) {
                    array.put(user.getUid());
                }
            }
            dateJSONObject.put("name", groupNameInput.getText().toString());
            dateJSONObject.put("group", loginUser.getGroup());
            dateJSONObject.put("members", array);
            dateJSONObject.put("leader", partyGroup.getLeader());


            // This describes the request for Network.connect. It uses POST and a JSON object
            // response, with the body in jsonObject, a host key, and the login group and uid
            // fields annotated @RestfulUrlPlaceHolder.
            final UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @RestfulUrlPlaceHolder
                String group = loginUser.getGroup();
                @RestfulUrlPlaceHolder
                String user = loginUser.getUid();
                JSONObject jsonObject = dateJSONObject;

                @Override
                protected int method() {

                    return HttpMethod.POST;
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                public String host() {

                    return "add_party_group_url";
                }
            };


            // A server code of 0 shows the server message, or a default success text, and returns
            // to the list. Any other code, including -1 when "code" is missing, shows the failure
            // message and keeps the screen.
            createRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    loadingManager.dismissLoading();
                    final String msg = response.optString("message");
                    try {
                        final int code = response.optInt("code", -1);
                        switch (code) {
                            case 0:
                                final String message = TextUtils.isEmpty(msg) ?
                                        getString(R.string.main_net_success) : msg;
                                CommonUtil.showToast(EditPartyGroupActivity.this, message, 1000);
                                returnToList();
                                break;
                            default:
                                final String failMessage = TextUtils.isEmpty(msg) ?
                                        getString(R.string.main_net_fail) : msg;
                                CommonUtil.showToast(EditPartyGroupActivity.this, failMessage, 1000);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    loadingManager.dismissLoading();
                    // Errors are reported by subclass: a server error, then a timeout, and
                    // anything else as a connection error.
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            // The spinner is shown after connect returns, so it can be tied to this request's
            // handle.
            loadingManager.showLoading(createRequestTag, null, createRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新班组
     */
    private void updateGroup() {
        if (updateRequest != null && !updateRequest.isCanceled()) {
            updateRequest.cancel();
        }

        final User loginUser = UserManager.getInstance().getUser();
        // Unlike create, update also refuses to send without a login uid.
        if (partyGroup == null || partyGroup.getMembers() == null
                || loginUser == null || TextUtils.isEmpty(loginUser.getGroup() )
                || TextUtils.isEmpty(loginUser.getUid())) {
            return;
        }
        try {
            final JSONObject dateJSONObject = new JSONObject();
            final JSONArray array = new JSONArray();
            if (partyGroup.getMembers() != null) {
                for (User user : partyGroup.getMembers()) {
                    array.put(user.getUid());
                }
            }
            // The update body sends the group id in place of the login group. The members and
            // leader are taken from partyGroup as they are now.
            dateJSONObject.put("id", partyGroup.getId());
            dateJSONObject.put("name", groupNameInput.getText().toString());
            dateJSONObject.put("members", array);
            dateJSONObject.put("leader", partyGroup.getLeader());


            final UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @RestfulUrlPlaceHolder
                String group = loginUser.getGroup();
                @RestfulUrlPlaceHolder
                String user = loginUser.getUid();
                JSONObject jsonObject = dateJSONObject;

                @Override
                protected int method() {

                    return HttpMethod.POST;
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                public String host() {

                    return "update_party_group";
                }
            };


            // The handle is stored in updateRequest and the spinner uses saveRequestTag.
            // onDestroy reaches this request through updateRequest.
            updateRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    loadingManager.dismissLoading();
                    final String msg = response.optString("message");
                    try {
                        final int code = response.optInt("code", -1);
                        switch (code) {
                            case 0:
                                final String message = TextUtils.isEmpty(msg) ?
                                        getString(R.string.main_net_success) : msg;
                                CommonUtil.showToast(EditPartyGroupActivity.this, message, 1000);

                                returnToList();
                                break;
                            default:
                                final String failMessage = TextUtils.isEmpty(msg) ?
                                        getString(R.string.main_net_fail) : msg;
                                CommonUtil.showToast(EditPartyGroupActivity.this, failMessage, 1000);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    loadingManager.dismissLoading();
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            loadingManager.showLoading(saveRequestTag, null, updateRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除班组
     */
    private void deleteGroup() {
        if (deleteRequest != null && !deleteRequest.isCanceled()) {
            deleteRequest.cancel();
        }

        final User loginUser = UserManager.getInstance().getUser();
        // Only a null id stops deletion here. An empty id passes this check, but the delete button
        // is hidden for such groups.
        if (partyGroup == null || partyGroup.getId() == null
                || loginUser == null || TextUtils.isEmpty(loginUser.getUid() )
                || TextUtils.isEmpty(loginUser.getGroup())) {
            return;
        }
        try {
            final JSONObject dateJSONObject = new JSONObject();
            // The delete body carries only the group id. The login group and uid go in the
            // annotated entity fields.
            dateJSONObject.put("id", partyGroup.getId());


            final UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @RestfulUrlPlaceHolder
                String group = loginUser.getGroup();
                @RestfulUrlPlaceHolder
                String user = loginUser.getUid();
                JSONObject jsonObject = dateJSONObject;

                @Override
                protected int method() {

                    return HttpMethod.POST;
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                public String host() {

                    return "remove_party_group";
                }
            };


            // The handle is stored in deleteRequest. onDestroy cancels it through
            // that field.
            deleteRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Deletion follows the same response rules as create and update, and returns
                    // to the list only on code 0.
                    loadingManager.dismissLoading();
                    final String msg = response.optString("message");
                    try {
                        final int code = response.optInt("code", -1);
                        switch (code) {
                            case 0:

                                final String message = TextUtils.isEmpty(msg) ?
                                        getString(R.string.main_net_success) : msg;
                                CommonUtil.showToast(EditPartyGroupActivity.this, message, 1000);
                                returnToList();
                                break;
                            default:
                                final String failMessage = TextUtils.isEmpty(msg) ?
                                        getString(R.string.main_net_fail) : msg;
                                CommonUtil.showToast(EditPartyGroupActivity.this, failMessage, 1000);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    loadingManager.dismissLoading();
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            // The spinner is tied to the delete handle under its own tag.
            loadingManager.showLoading(deleteRequestTag, null, deleteRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // When the screen is destroyed, the spinner is dismissed and all four request handles are
        // canceled, including the member fetch started by the add action.
        super.onDestroy();
        if(loadingManager != null){
            loadingManager.dismissLoading();
        }
        if(deleteRequest != null && !deleteRequest.isCanceled()){
            deleteRequest.cancel();
        }
        if(updateRequest != null && !updateRequest.isCanceled()){
            updateRequest.cancel();
        }
        if(createRequest != null && !createRequest.isCanceled()){
            createRequest.cancel();
        }
        if(memberRequest != null && !memberRequest.isCanceled()){
            memberRequest.cancel();
        }
    }
}
