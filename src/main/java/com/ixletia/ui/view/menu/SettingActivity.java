/*
 * Settings screen offering back navigation, an about page and a check for app updates; the forum
 * row is hidden when the views are set up. checkUpdate sends a GET request carrying the app name,
 * version and user ids, and shows a loading dialog tied to the request handle. On success the
 * reply is parsed as VersionCheckInfo and either a toast is shown or an AppUpdateManager is
 * started. That manager and the pending request follow the activity lifecycle: installIfReady on
 * resume, release on pause, and cancel of both on destroy.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.os.Bundle;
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
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.VersionCheckInfo;
import com.ixletia.session.AppUpdateManager;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.main.WebActivity;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    RelativeLayout checkUpdateLayout, infoLayout, forumLayout;
    DialogHelper loadingDialog;
    /**
     * Null until a check finds an update; then created once and reused by later checks.
     */
    private AppUpdateManager updateDialog;
    /**
     * Handle of the latest update check, replaced on every checkUpdate call.
     */
    private Network.Cancelable updateRequest;

    final String requestTag = "request_app_update";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.page_setting);
        initViews();
        loadingDialog = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.iv_left);
        titleView = (TextView)findViewById(R.id.tv_title);
        checkUpdateLayout = (RelativeLayout)findViewById(R.id.ll_check_update);
        infoLayout = (RelativeLayout)findViewById(R.id.ll_info);
        forumLayout = (RelativeLayout)findViewById(R.id.ll_luntan);

        titleView.setText(getString(R.string.main_page_setting_title));
        backButton.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        forumLayout.setOnClickListener(this);
        // With the row gone, the ll_luntan branch of onClick cannot be triggered from this layout
        // as set up here.
        forumLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.ll_check_update:
                checkUpdate();
                break;
            case R.id.ll_info:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_luntan:
                User user = UserManager.getInstance().getUser();
                // Without a logged-in user the forum click does nothing.
                if (user != null) {
                    openForum(user.getUid());
                }
                break;
            default:break;
        }
    }

    private void openForum(String userId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("action_type", 8);
        intent.putExtra("action_title", "论坛");
        // Substitutes the user id into the "userid" placeholder of the URL configured under
        // "luntan_url2".
        intent.putExtra("action_url", UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("luntan_url2"), "userid", userId));
        intent.putExtra("action_share", false);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only acts once a check has created the update manager.
        if (updateDialog != null) {
            updateDialog.installIfReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (updateDialog != null) {
            updateDialog.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateRequest != null && !updateRequest.isCanceled()) {
            updateRequest.cancel();
        }
        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }
    }

    /**
     * Prefers the session user; otherwise loads the user whose id was last saved in preferences
     * from the local database, returning null when neither exists.
     */
    User getCurrentUser() {
        User user = UserManager.getInstance().getUser();
        if (user == null) {
            String lastLoginId = UserPreferences.getLastUserId(getActivity(), "");
            if (!TextUtils.isEmpty(lastLoginId)) {
                UserOpenHelper userOpenHelper = new UserOpenHelper();
                user = userOpenHelper.load(lastLoginId);
            }
        }

        return user;
    }

    private void checkUpdate() {
        // Cancels an earlier check still in flight so only the newest request's listener reacts.
        if (updateRequest != null && !updateRequest.isCanceled()) {
            updateRequest.cancel();
        }

        // Final so the anonymous entity below can read it; when it is null the company, group and
        // user fields become empty strings.
        final User currentUser = getCurrentUser();
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            String name = "xsbapp";
            String version = "4.3.0.20200917";
            String companyid = currentUser == null ? "" : currentUser.getCompany();
            String groupid = currentUser == null ? "" : currentUser.getGroup();
            String userid = currentUser == null ? "" : currentUser.getUid();

            @Override
            public String host() {
                return "app_update_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        NetworkListener.StringListener updateListener = new NetworkListener.StringListener() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog closes on every outcome, including a
                // parse failure.
                loadingDialog.dismissLoading();
                try {
                    VersionCheckInfo checkInfo = VolleyManager.sGson.fromJson(result, VersionCheckInfo.class);
                    if (checkInfo != null) {
                        // A level of zero or below means the installed version is current; a
                        // positive level without a download url is reported as a network failure.
                        if (checkInfo.level <= 0) {
                            CommonUtil.showToast(SettingActivity.this.getActivity(), SettingActivity.this.getString(R.string.main_tips_version_is_latest), 1000);
                        } else {
                            // show update dialog to update
                            if (!TextUtils.isEmpty(checkInfo.url)) {
                                // Reused on later checks instead of being rebuilt with the new
                                // checkInfo.
                                if (updateDialog == null) {
                                    updateDialog = new AppUpdateManager(SettingActivity.this.getActivity(), checkInfo, false);
                                }

                                updateDialog.start();
                            } else {
                                CommonUtil.showToast(SettingActivity.this.getActivity(), SettingActivity.this.getString(R.string.main_net_fail), 1000);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches JSON parse errors and anything thrown while starting the update
                    // manager, showing the operation-exception toast.
                    e.printStackTrace();
                    CommonUtil.showToast(SettingActivity.this.getActivity(), SettingActivity.this.getString(R.string.main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError e) {
                loadingDialog.dismissLoading();

                // Server errors and timeouts get their own messages; every other NetworkError is
                // reported as a connection error.
                if (e instanceof NetworkServerError) {
                    CommonUtil.showToast(SettingActivity.this.getActivity(), SettingActivity.this.getString(R.string.main_net_server_err), 1000);
                } else if (e instanceof NetworkTimeoutError){
                    CommonUtil.showToast(SettingActivity.this.getActivity(), SettingActivity.this.getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(SettingActivity.this.getActivity(), SettingActivity.this.getString(R.string.main_net_connect_err), 1000);
                }
            }
        };

        updateRequest = Network.getInstance().connect(entity, updateListener);
        // The dialog is shown only after connect returns and receives the request handle together
        // with requestTag.
        loadingDialog.showLoading(requestTag, getString(R.string.main_dlg_wait_check_upgrade), updateRequest);
    }
}
