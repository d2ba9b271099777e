/*
 * Runs the About page: it shows a fixed version label, opens the service agreement and privacy
 * policy in WebActivity, and asks the server for an app update. checkUpdate sends the app name,
 * version and current user's ids, and a positive update level with a download URL hands the result
 * to an AppUpdateManager kept in updateDialog. The lifecycle methods drive that manager: onResume
 * asks it to install if ready, onPause releases it, and onDestroy cancels both the pending request
 * and the manager. Five quick taps on the version row open a passphrase dialog that leads to
 * DebugActivity.
 */
package com.ixletia.ui.view.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.VersionCheckInfo;
import com.ixletia.session.AppUpdateManager;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.main.DebugActivity;
import com.ixletia.ui.view.main.WebActivity;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    LinearLayout versionLayout;
    TextView
            titleView,
            versionView,
            checkUpdateView,
            userAgreementView,
            privacyView
    ;

    /**
     * Created on the first check that returns an update URL and reused afterwards; null until
     * then.
     */
    private AppUpdateManager updateDialog;
    DialogHelper progressDialog;
    /**
     * Tag passed to the loading dialog shown during an update check.
     */
    final String updateTag = "request_app_update";
    /**
     * Handle of the in-flight update check; a new check cancels it, as does onDestroy.
     */
    private Network.Cancelable updateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_about);
        initViews();
        progressDialog = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        ((RelativeLayout)findViewById(R.id.ll_title)).setBackground(getResources().getDrawable(R.color.transparent));
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        checkUpdateView = (TextView) findViewById(R.id.tv_check_update);
        userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);
        privacyView = (TextView) findViewById(R.id.tv_user_agreement2);
        versionLayout = (LinearLayout) findViewById(R.id.ll_version);
        versionView = (TextView) findViewById(R.id.tv_version);

        titleView.setText(getString(R.string.main_page_about_title));
        // The same version string is sent in checkUpdate, so the two must change together.
        versionView.setText("V4.3.0.20200917");

        backButton.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        // Five quick taps on the version row open a passphrase dialog for the debug page
        versionLayout.setOnClickListener(new View.OnClickListener() {
            // These live in the anonymous listener, so the count, the window start and the open
            // dialog persist between taps.
            int clickCount = 0;
            long lastClickTime = 0;
            AlertDialog dialog;

            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();
                // The window starts at its first tap and later taps do not extend it: taps at 0,
                // 200, 400, 600 and 800 ms reach five, while a tap at 1200 ms starts over at one.
                if (now - lastClickTime > 1000) {
                    clickCount = 0;
                    lastClickTime = now;
                }
                clickCount++;

                // A non-null dialog blocks a second one. Closing it in any way clears it.
                if (clickCount >= 5 && dialog == null) {
                    // Resetting here means another five quick taps are needed once this dialog has
                    // closed.
                    clickCount = 0;
                    LayoutInflater inflateDialog = LayoutInflater.from(AboutActivity.this);
                    View input = inflateDialog.inflate(R.layout.dialog_input_txt, null);
                    EditText editText = (EditText) input.findViewById(R.id.edit_text);
                    dialog = new AlertDialog.Builder(AboutActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setView(input)
                            .setPositiveButton(AboutActivity.this.getString(R.string.main_dlg_confirm),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The typed text must match the fixed passphrase exactly.
                                    if ("51xiaoshubao".equals(editText.getText().toString())) {
                                        // NEW_TASK with CLEAR_TASK clears the app's current task,
                                        // so the debug page replaces the back stack rather than
                                        // sitting on top of this page.
                                        startActivity(new Intent(AboutActivity.this, DebugActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    } else {
                                        CommonUtil.showToast(AboutActivity.this, "密钥错误", Toast.LENGTH_SHORT);
                                    }
                                    dialog = null;
                                }
                            })
                            .setNegativeButton(AboutActivity.this.getString(R.string.main_dlg_cancel),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog = null;
                                }
                            })
                            .setTitle("您发现了一张藏宝图")
                            .create();
                    // The dismiss listener also covers closing by back press or an outside tap,
                    // which the button handlers never see.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialog = null;
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;

            case R.id.tv_check_update:
                checkUpdate();
                break;
            // Both legal pages open in WebActivity with action type 8, a URL looked up by name in
            // UrlConfiguration, and sharing turned off.
            case R.id.tv_user_agreement:
                Intent actionIntent_1 = new Intent();
                actionIntent_1.setClass(getActivity(), WebActivity.class);
                actionIntent_1.putExtra("action_type", 8);
                actionIntent_1.putExtra("action_title", "服务协议");
                actionIntent_1.putExtra("action_url", UrlConfiguration.getElementByName("user_agreement_url"));
                actionIntent_1.putExtra("action_share", false);
                startActivity(actionIntent_1);
                break;

            case R.id.tv_user_agreement2:
                Intent actionIntent_2 = new Intent();
                actionIntent_2.setClass(getActivity(), WebActivity.class);
                actionIntent_2.putExtra("action_type", 8);
                actionIntent_2.putExtra("action_title", "隐私政策");
                actionIntent_2.putExtra("action_url", UrlConfiguration.getElementByName("user_agreement2_url"));
                actionIntent_2.putExtra("action_share", false);
                startActivity(actionIntent_2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateDialog is only set once an update has been found, so these calls are skipped until
        // then.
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
        // Cancels a check still in flight and drops the update manager when the page goes away.
        if (updateRequest != null && !updateRequest.isCanceled()) {
            updateRequest.cancel();
        }
        if (this.updateDialog != null) {
            this.updateDialog.cancel();
            this.updateDialog = null;
        }
    }

    /**
     * Returns the logged-in user or, when none is set, loads from the local database the user
     * whose id UserPreferences stored last; the result is null when neither exists.
     */
    User getCurrentUser() {
        User user = UserManager.getInstance().getUser();
        if (user == null) {
            String lastUID = UserPreferences.getLastUserId(getActivity(), "");
            if (!TextUtils.isEmpty(lastUID)) {
                user = new UserOpenHelper().load(lastUID);
            }
        }
        return user;
    }

    /**
     * Only one check runs at a time: a previous request still pending is cancelled before the new
     * one starts.
     */
    private void checkUpdate() {
        if (updateRequest != null && !updateRequest.isCanceled()) {
            updateRequest.cancel();
        }

        final User user = getCurrentUser();
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            String name = "xsbapp";
            String version = "4.3.0.20200917";
            // Without a user, the company, group and user ids are sent as empty strings.
            String companyid = user == null ? "" : user.getCompany();
            String groupid = user == null ? "" : user.getGroup();
            String userid = user == null ? "" : user.getUid();

            @Override
            public String host() {
                return "app_update_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        updateRequest = Network.getInstance().connect(request, new NetworkListener.StringListener() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismissLoading();
                try {
                    VersionCheckInfo versionInfo = VolleyManager.sGson.fromJson(result, VersionCheckInfo.class);
                    if (versionInfo != null) {
                        // A level of zero or below means no update; a positive level needs a
                        // non-empty URL to start the update, and without one a network-failure
                        // toast is shown. A null parse result only dismisses the loading dialog.
                        if (versionInfo.level <= 0) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_tips_version_is_latest), 1000);
                        } else if (!TextUtils.isEmpty(versionInfo.url)) {
                            if (updateDialog == null) {
                                // Created once with the first version info and reused; later
                                // checks call start on that same manager.
                                updateDialog = new AppUpdateManager(AboutActivity.this.getActivity(), versionInfo, false);
                            }
                            updateDialog.start();
                        } else {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_fail), 1000);
                        }
                    }
                } catch (Exception ignore) {
                    // Any exception while parsing or acting on the response ends in a generic
                    // failure toast.
                    ignore.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string
                            .main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                progressDialog.dismissLoading();
                // Server and timeout errors get their own messages; every other error is reported
                // as a connection failure.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // Shown after connect because it takes the returned request handle along with the tag and
        // message.
        progressDialog.showLoading(updateTag, getString(R.string.main_dlg_wait_check_upgrade), updateRequest);
    }

}
