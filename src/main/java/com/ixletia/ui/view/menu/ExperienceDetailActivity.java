/*
 * Shows one experience entry passed in through the EXTRA_EXPERIENCE_DATA extra and lets the user
 * edit, share or delete it. Edit opens the edit screen with the entry, and a result with code
 * 11002 replaces the shown title, content and held entry. Share and delete each ask for
 * confirmation in a dialog, then send a network request under a loading dialog. A successful
 * delete also removes the entry from the local store and leaves the screen. Unfinished share and
 * delete requests are cancelled in onDestroy.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.Experience;
import greendao.robot.User;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.TimeUtil;

public class ExperienceDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    ImageView addButton;
    TextView titleView;
    /**
     * Tapping it asks for confirmation and then deletes the entry on the server.
     */
    LinearLayout deleteLayout;
    /**
     * Tapping it opens the edit screen with the current entry.
     */
    LinearLayout editLayout;

    /**
     * Title-bar text button reused as the share button.
     */
    TextView shareButton;
    DialogHelper progressHelper;

    TextView experienceContentView;
    TextView experienceTitleView;
    TextView experienceTimeView;
    /**
     * Entry being shown; null when the extra is absent, and replaced by an edited entry from
     * onActivityResult.
     */
    private Experience experience = null;

    /**
     * Each dialog field is looked up by tag again before showing, so a leftover instance is
     * dismissed first.
     */
    EditDialogFragment deleteConfirmDialog;
    EditDialogFragment shareConfirmDialog;
    MessageDialogFragment noticeDialog;
    //创建，查看，编辑界面的跳转intent
    Intent intent;

    /**
     * Tags under which the loading dialog is shown for the delete and share requests.
     */
    final String deleteTag = "request_reading_del";
    /**
     * Handles of the requests; an unfinished one is cancelled before a new request of the same
     * kind and in onDestroy.
     */
    Network.Cancelable deleteRequest;
    final String shareTag = "http_tag_share_experience";
    Network.Cancelable shareRequest;

    private ExperienceOpenHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_experience_detail);
        // initExperience runs first because initViews reads the entry to fill the text views.
        initExperience();
        initViews();
    }

    private void initExperience(){
        progressHelper = new DialogHelper(getSupportFragmentManager());
        // getSerializableExtra returns null when the extra is missing, which leaves every field
        // blank in initViews.
        experience = (Experience)getIntent().getSerializableExtra("EXTRA_EXPERIENCE_DATA");
    }

    private ExperienceOpenHelper getDbHelper(){
        if(dbHelper == null){
            dbHelper = new ExperienceOpenHelper();
        }
        return dbHelper;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        addButton = (ImageView) findViewById(R.id.iv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        experienceTitleView = (TextView)findViewById(R.id.tv_experience_title);
        experienceTimeView = (TextView)findViewById(R.id.tv_experience_time);
        experienceContentView = (TextView)findViewById(R.id.tv_experience_content);
        deleteLayout = (LinearLayout)findViewById(R.id.ll_del);
        editLayout = (LinearLayout)findViewById(R.id.ll_edit);

        shareButton = (TextView)findViewById(R.id.tv_right);
        shareButton.setText(R.string.main_experience_share);
        shareButton.setVisibility(View.VISIBLE);

        shareButton.setOnClickListener(this);

        titleView.setText("学习心得");
        addButton.setImageResource(R.drawable.ic_title_add);

        backButton.setOnClickListener(this);
        addButton.setVisibility(View.GONE);

        deleteLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        // Without an entry, the title, content and time views are all set to empty text.
        if(experience != null){
            experienceTitleView.setText(experience.getTitle());
            experienceContentView.setText(experience.getContent());
            // Only the creation time is shown, formatted by TimeUtil.formatDateMinute.
            experienceTimeView.setText(TimeUtil.formatDateMinute(experience.getCreateTime()));
        }else{
            experienceTitleView.setText("");
            experienceContentView.setText("");
            experienceTimeView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_right:
                intent = new Intent();

                intent.setClass(this, ExperienceEditActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_right:
                showShareDialog();
                break;
            case R.id.ll_edit:
                // A fresh Intent carries the current entry so the edit screen starts from it.
                intent = new Intent();
                intent.putExtra("EXTRA_EXPERIENCE_DATA", experience);

                intent.setClass(this, ExperienceEditActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_del:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 11002 is handled, whatever the request code. The time view keeps its
        // old text.
        if (resultCode == 11002) {
            Experience sExperience = (Experience)data.getSerializableExtra("EXTRA_EXPERIENCE_DATA");

            if(sExperience != null){
                experienceTitleView.setText(sExperience.getTitle());
                experienceContentView.setText(sExperience.getContent());
                experience = sExperience;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guarded because progressHelper is created in onCreate and may be absent here.
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }

        // Only unfinished requests are cancelled; finished ones are left as they are.
        if (deleteRequest != null && !deleteRequest.isCanceled()) {
            deleteRequest.cancel();
        }

        if (shareRequest != null && !shareRequest.isCanceled()) {
            shareRequest.cancel();
        }
    }

    private void showShareDialog() {
        // A share dialog still shown under "tag_dialog" is dismissed so only one is on screen.
        shareConfirmDialog = (EditDialogFragment)getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if(shareConfirmDialog != null){
            shareConfirmDialog.dismissAllowingStateLoss();
        }

        shareConfirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_experience_confirm_share), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        shareConfirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // Checks the text shown in the views, not the entry's fields. With both empty only
                // the no-title tip appears, because title is checked first.
                if (!TextUtils.isEmpty(experienceTitleView.getText().toString()) && !TextUtils.isEmpty(experienceContentView.getText().toString())) {
                    shareExperience(experience);
                } else {
                    if (TextUtils.isEmpty(experienceTitleView.getText().toString())) {
                        showTipDialog(getString(R.string.main_experience_tip_no_title));
                    } else if (TextUtils.isEmpty(experienceContentView.getText().toString())) {
                        showTipDialog(getString(R.string.main_experience_tip_no_content));
                    }
                }

                // The confirmation is dismissed in every case, after the share has started or the
                // tip is shown.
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

        shareConfirmDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    private void showTipDialog(String sMessage) {
        // The tip dialog is replaced the same way, under its own tag.
        noticeDialog = (MessageDialogFragment)getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
        if(noticeDialog != null){
            noticeDialog.dismissAllowingStateLoss();
        }

        noticeDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), sMessage, "", getString(R.string.main_dlg_confirm), true);
        noticeDialog.setButtonListener(new ConfirmDialogListener() {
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

        noticeDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }

    /**
     * Returns without feedback when the entry has no id or the user lacks a uid or group.
     */
    private void shareExperience(Experience sExperience) {
        try {
            final User sUser = UserManager.getInstance().getUser();
            if (sExperience == null || TextUtils.isEmpty(sExperience.getId())) {
                return;
            }

            if (sUser == null || TextUtils.isEmpty(sUser.getUid()) || TextUtils.isEmpty(sUser.getGroup())) {
                return;
            }

            // Only one share request may be pending; a new share cancels the earlier one.
            if (shareRequest != null && !shareRequest.isCanceled()) {
                shareRequest.cancel();
            }

            // The request body is this JSONObject with keys reading, user and group; the entity
            // keeps it as a field and reports isJsonObject as true.
            final JSONObject json = new JSONObject();
            json.put("reading", sExperience.getId());
            json.put("user", sUser.getUid());
            json.put("group", sUser.getGroup());

            UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
                JSONObject jsonObject = json;

                @Override
                public String host() {
                    return "add_group_experience_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };

            shareRequest = Network.getInstance().connect(jsonEntity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressHelper.dismissLoading();

                    // A missing code defaults to -1 and counts as failure. Either branch shows the
                    // server message, or a success or failure fallback when it is empty.
                    String sMessage = response.optString("message");
                    int code = response.optInt("code", -1);

                    if (code == 0) {
                        if (TextUtils.isEmpty(sMessage)) {
                            sMessage = getString(R.string.main_net_success);
                        }

                        CommonUtil.showToast(ExperienceDetailActivity.this, sMessage, 1000);
                    } else {
                        if (TextUtils.isEmpty(sMessage)) {
                            sMessage = getString(R.string.main_net_fail);
                        }

                        CommonUtil.showToast(ExperienceDetailActivity.this, sMessage, 1000);
                    }
                }

                @Override
                public void onError(NetworkError errResponse) {
                    // The error type picks the toast: server error, timeout, or any other
                    // connection failure.
                    progressHelper.dismissLoading();

                    if (errResponse instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (errResponse instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            // Reached only if connect returned; both callbacks dismiss this dialog.
            progressHelper.showLoading(shareTag, null, shareRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteDialog() {
        // Same single-dialog rule as sharing, under the tag "AlertDialogFragment".
        deleteConfirmDialog = (EditDialogFragment)getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if(deleteConfirmDialog != null){
            deleteConfirmDialog.dismissAllowingStateLoss();
        }

        deleteConfirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_dlg_del_confirm), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_del));
        deleteConfirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // The delete request starts before the confirmation is dismissed.
                deleteExperience();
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

        deleteConfirmDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    private void deleteExperience() {
        // An unfinished earlier delete is cancelled before a new one.
        if (deleteRequest != null && !deleteRequest.isCanceled()) {
            deleteRequest.cancel();
        }

        final User currentUser = UserManager.getInstance().getUser();
        // Nothing is sent, and no message is shown, without a user id or an entry id.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid()) || experience == null || TextUtils.isEmpty(experience.getId())) {
            return;
        }

        try {
            UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
                // Field initializers copy the user id and entry id when the entity is built, so
                // later changes to experience don't affect this request.
                String user = currentUser.getUid();
                String reading = experience.getId();

                @Override
                public String host() {
                    return "delete_reading_url";
                }
            };

            deleteRequest = Network.getInstance().connect(jsonEntity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressHelper.dismissLoading();
                    try {
                        String sMessage = response.optString("message");
                        // A missing code defaults to -1 and takes the failure branch.
                        int code = response.optInt("code", -1);

                        if (code == 0) {
                            if (TextUtils.isEmpty(sMessage)) {
                                sMessage = "删除成功";
                            }

                            CommonUtil.showToast(getActivity(), sMessage, 1000);
                            // The local row is removed only after the server reports success, then
                            // the screen closes with onBackPressed.
                            getDbHelper().delete(experience);
                            onBackPressed();
                        } else {
                            if (TextUtils.isEmpty(sMessage)) {
                                sMessage = getString(R.string.main_net_fail);
                            }

                            CommonUtil.showToast(getActivity(), sMessage, 1000);
                        }
                    } catch (Exception e) {
                        // Any exception in handling the response ends in a generic
                        // operation-failure toast and the screen stays open.
                        e.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError errResponse) {
                    // Network errors only show a toast; the entry and local store are unchanged.
                    progressHelper.dismissLoading();

                    if (errResponse instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (errResponse instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            progressHelper.showLoading(deleteTag, null, deleteRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
