/*
 * Displays one group learning experience, passed in the intent as a serialized GroupActivity, and
 * offers a delete or cancel-recommendation action depending on fromType and the user's rights.
 * fromType 0 allows deleting the experience through a JSON request; success sets result 11006 and
 * leaves the screen. fromType 1 allows cancelling a recommendation through MeetingRequest; success
 * sets result 13020 and leaves. fromType 2 hides the action area. Both actions go through a
 * confirm dialog, share the deleteCall handle, and are cancelled in onDestroy.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.LearningExperience;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;
import ui.widget.FrescoImageLoader;
import utils.CommonUtil;
import utils.DialogHelper;

import org.json.JSONObject;

/**
 * 功能/用途：集团学习经历分享详情
 */

public class GroupExperienceDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton, deleteButton;
    TextView titleText, authorNameText, shareTimeText, contentText, contentTitleText;
    RelativeLayout deleteLayout;
    LearningExperience experience;
    GroupActivity groupActivity;
    SimpleDraweeView avatarView;
    User currentUser;
    DialogHelper progressDialogs;
    /**
     * Tag under which the loading dialog for the delete request is shown.
     */
    final String requestTag = "http_del_group_experience";
    /**
     * deleteCall serves both the delete and the cancel-recommendation requests, so starting one
     * replaces the handle of the other.
     */
    Network.Cancelable deleteCall, pendingCall;
    MessageDialogFragment tipsDialog;
    /**
     * 0 means delete mode, 1 means cancel-recommendation mode and 2 means view only; it also
     * chooses the dialog text and the action run on confirm.
     */
    int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_experience);
        readIntent();
        initViews();
    }

    private void readIntent() {
        fromType = getIntent().getIntExtra("type_from_group_activity", 0);
        // experience is set only when the extra and its payload are both present; otherwise it
        // stays null.
        groupActivity = (GroupActivity) getIntent().getSerializableExtra("tag_experience_group");
        if (groupActivity != null && groupActivity.getObject() != null) {
            experience = (LearningExperience) groupActivity.getObject();
        }
        // Created here so the loading helper exists before any request can be made.
        progressDialogs = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        authorNameText = (TextView) findViewById(R.id.tv_name);
        shareTimeText = (TextView) findViewById(R.id.tv_time);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_chat_head);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_del);
        deleteButton = (ImageView) findViewById(R.id.iv_del);
        contentTitleText = (TextView) findViewById(R.id.tv_content_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        currentUser = UserManager.getInstance().getUser();
        if (fromType == 2) {
            deleteLayout.setVisibility(View.GONE);
        } else if (fromType == 1) {
            // In cancel-recommend mode, the action area is shown when the user is a chief or the
            // "LE" power is TRUE, and the user's group equals the experience's group. For example,
            // a chief from another group gets no action.
            if (((currentUser != null && currentUser.isChief()) || (GroupPowerModel.getInstance().getMap() != null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("LE")))) && currentUser != null && experience != null && currentUser.getGroup().equals(experience.getGroup())) {
                deleteLayout.setVisibility(View.VISIBLE);
                if (fromType == 1) {
                    // A forwarded item that is not recommended gets no button; every other item
                    // gets the button with the cancel-recommend icon.
                    if (groupActivity.isForwarded() && !groupActivity.isRecommended()) {
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setImageResource(R.drawable.ic_cancel_recommend);
                    }
                }
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
        } else if (fromType == 0) {
            // In delete mode the experience's author also qualifies, alongside chiefs and "LE"
            // holders, and the same-group rule still applies. Forwarded items leave the area's
            // visibility as the layout defines it.
            if (((currentUser != null && currentUser.isChief()) || (GroupPowerModel.getInstance().getMap() != null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("LE"))) || (currentUser != null && experience != null && currentUser.getUid().equals(experience.getAuthor()))) && currentUser != null && experience != null && currentUser.getGroup().equals(experience.getGroup())) {
                if (!groupActivity.isForwarded()) {
                    deleteLayout.setVisibility(View.VISIBLE);
                }
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
        }
        // Each field falls back to an empty string, so a missing value clears the view instead of
        // leaving layout text.
        if (!TextUtils.isEmpty(experience.getAuthorAvatar())) {
            FrescoImageLoader.loadImage(experience.getAuthorAvatar(), avatarView);
        }
        if (!TextUtils.isEmpty(experience.getAuthorName())) {
            authorNameText.setText(experience.getAuthorName());
        } else {
            authorNameText.setText("");
        }
        if (!TextUtils.isEmpty(experience.getShareTime())) {
            shareTimeText.setText(experience.getShareTime());
        } else {
            shareTimeText.setText("");
        }
        if (!TextUtils.isEmpty(experience.getTitle())) {
            contentTitleText.setText(experience.getTitle());
        } else {
            contentTitleText.setText("");
        }
        if (!TextUtils.isEmpty(experience.getContent())) {
            contentText.setText(experience.getContent());
        } else {
            contentText.setText("");
        }
        titleText.setText(getString(R.string.main_menu_study_experience));
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == deleteButton) {
            // In delete mode the warning depends on whether the item is recommended. fromType 2
            // shows no dialog, since its action area is hidden.
            if (fromType == 0) {
                if (groupActivity.isRecommended()) {
                    showDeleteTips(getString(R.string.main_experience_tip_del_company));
                } else {
                    showDeleteTips(getString(R.string.main_experience_tip_del));
                }
            } else if (fromType == 1) {
                showDeleteTips(getString(R.string.main_group_activity_cancel_recommend_tip));
            }

        }
    }

    private void showDeleteTips(String string) {
        // A single dialog is kept under "TipsDialogFragment"; an earlier instance is dismissed
        // first.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), string, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialogFragment) {
                // The confirm button runs the action that matches the mode the dialog was opened
                // for.
                if (fromType == 0) {
                    deleteExperience();
                } else if (fromType == 1) {
                    requestCancelRecommend();
                }
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    private void requestCancelRecommend() {
        // On success, result 13020 is set before onBackPressed, so the launching screen receives
        // it when this screen finishes.
        deleteCall = new MeetingRequest().cancelRecommend(groupActivity, currentUser, progressDialogs, deleteCall, new StringActionListener() {
            @Override
            public void onAccept(String message) {
                CommonUtil.showToast(GroupExperienceDetailActivity.this, message, 1000);
                Intent intent = new Intent();
                setResult(13020, intent);
                onBackPressed();
            }

            @Override
            public void onReject(String error) {
                CommonUtil.showToast(GroupExperienceDetailActivity.this, error, 1000);
            }
        });
    }

    private void deleteExperience() {
        try {
            // Nothing is sent without an experience ID and a user ID, since both form the request
            // body.
            if (experience == null || TextUtils.isEmpty(experience.getId()) || currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
                return;
            }
            // Any earlier request still held in deleteCall is cancelled before a new one is sent.
            if (deleteCall != null && !deleteCall.isCanceled()) {
                deleteCall.cancel();
            }
            final JSONObject jsonJObject = new JSONObject();

            jsonJObject.put("experience", experience.getId());
            jsonJObject.put("deleteBy", currentUser.getUid());

                // The body travels as the entity's jsonObject field; host returns a key string and
                // isJsonObject marks the payload as JSON.
                UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                    JSONObject jsonObject = jsonJObject;
                    @Override
                    public String host() {
                        return "delete_group_experience_url";
                    }
                    @Override
                    public boolean isJsonObject() {
                        return true;
                    }
                };

                deleteCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        progressDialogs.dismissLoading();
                        String message = result.optString("message");
                        // Only code 0 counts as success; a missing code defaults to -1 and is
                        // treated as failure. An empty message falls back to a generic success or
                        // failure text.
                        if (result.optInt("code", -1) == 0) {
                            message = TextUtils.isEmpty(message) ? getString(R.string.main_net_success) : message;
                            CommonUtil.showToast(GroupExperienceDetailActivity.this, message, 1000);
                            Intent intent = new Intent();
                            // 11006 tells GroupExperienceActivity to reload its list.
                            setResult(11006, intent);
                            onBackPressed();
                        } else {
                            message = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                            CommonUtil.showToast(GroupExperienceDetailActivity.this, message, 1000);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        progressDialogs.dismissLoading();
                        // Server errors and timeouts get their own messages; every other
                        // NetworkError is reported as a connection error.
                        if (error instanceof NetworkServerError) {
                            CommonUtil.showToast(GroupExperienceDetailActivity.this, getString(R.string.main_net_server_err), 1000);
                        } else if (error instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(GroupExperienceDetailActivity.this, getString(R.string.main_net_timeout), 1000);
                        } else {
                            CommonUtil.showToast(GroupExperienceDetailActivity.this, getString(R.string.main_net_connect_err), 1000);
                        }
                    }
                });

            // The loading dialog appears after the request is issued and is given its handle; both
            // callbacks dismiss it.
            progressDialogs.showLoading(requestTag, null, deleteCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed and outstanding calls are cancelled so no callback reaches
        // a destroyed activity.
        super.onDestroy();
        if (progressDialogs != null) {
            progressDialogs.dismissLoading();
        }
        if (deleteCall != null && !deleteCall.isCanceled()) {
            deleteCall.cancel();
        }
        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }
    }
}
