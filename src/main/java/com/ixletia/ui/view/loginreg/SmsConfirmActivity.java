/*
 * Handles account activation or password reset by SMS code. action_type 0 or 1 from the intent
 * picks the title, the button text and the host used when submitting. Getting a code checks the
 * phone, starts a 60-second countdown in place of the get-code link, and sends a GET; the
 * countdown ending or a request error brings the link back. Confirm checks the phone, password
 * length, the matching confirmation and the code, then submits the phone, an MD5 of the trimmed
 * password, the code and device details. On code 0 the user is saved, result 100 is set and the
 * activity finishes, which LoginActivity treats as a finished login.
 */
package com.ixletia.ui.view.loginreg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;

import org.json.JSONObject;

import ui.widget.Anticlockwise;

import utils.CommonUtil;
import utils.DeviceInfo;
import utils.DialogHelper;

public class SmsConfirmActivity extends BaseActivity implements View.OnClickListener{

    DialogHelper loadingHelper;

    TextView titleView;
    ImageView backButton;
    EditText phoneInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    TextView getVerificationView;
    EditText verificationInput;
    Button confirmButton;
    Anticlockwise countdown;

    /**
     * 0 means activation and 1 means reset. Any other value keeps the layout's default texts, and
     * host() then picks the reset host.
     */
    private int actionType = 0;

    Network.Cancelable confirmRequest;
    /**
     * Tag for the confirm request's loading dialog.
     */
    final String confirmTag = "user_confirm";
    Network.Cancelable verifyCodeRequest;
    /**
     * Tag for the code request. onDestroy also uses it to cancel pending Volley requests.
     */
    final String smsTag = "user_confirm_SMS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_sms_confirm);

        initData();
        initViews();
    }

    private void initData() {
        // Read before initViews, because the title and button text depend on it.
        actionType = getIntent().getIntExtra("action_type", 0);
        loadingHelper = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_left);
        phoneInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_sure_new_password);
        verificationInput = findViewById(R.id.et_verification);
        getVerificationView = findViewById(R.id.tv_get_verification);
        confirmButton = findViewById(R.id.btn_confirm);
        countdown = findViewById(R.id.anticlockwise);
        // Counts down from 60, displayed in seconds only.
        countdown.setTimeFormat("ss");
        countdown.setTime(60L);
        // Starts in the stopped state: link shown, countdown hidden. Passing true here would send
        // a code request.
        setCountingDown(false);
        countdown.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                setCountingDown(false);
            }
        });

        backButton.setOnClickListener(this);
        getVerificationView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // 0: 激活账号, 1: 重置密码
        switch (actionType) {
            case 0:
                titleView.setText(R.string.main_page_sms_active_title);
                confirmButton.setText(R.string.main_page_sms_active_confirm);
                break;
            case 1:
                titleView.setText(R.string.main_page_login_reset_password);
                confirmButton.setText(R.string.main_page_sms_reset_pwd_confirm);
                break;
            default:
                break;
        }

        verificationInput.setText("");

    }


    private void setCountingDown(boolean started) {
        // Starting always sends a code request along with the countdown. Stopping only stops the
        // timer and swaps the views back.
        if (started) {
            requestVerificationCode();
            countdown.start();
            getVerificationView.setVisibility(View.GONE);
            countdown.setVisibility(View.VISIBLE);
        } else {
            countdown.stop();
            getVerificationView.setVisibility(View.VISIBLE);
            countdown.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_get_verification:
                // The phone must pass isPhoneValid before a code is requested. An empty field and
                // an invalid number get different toasts.
                if (!CommonUtil.isPhoneValid(phoneInput.getText().toString().trim())) {
                    CommonUtil.showToast(this, TextUtils.isEmpty(phoneInput.getText().toString().trim()) ? "请输入手机号" : "请输入正确手机号", 1000);
                    return;
                }
                setCountingDown(true);
                break;
            case R.id.btn_confirm:
                // Here the phone only has to be non-blank. The format check applies only when
                // requesting a code.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    CommonUtil.showToast(this, "请输入手机号", 1000);
                    return;
                }
                // Passwords need at least 5 characters after trimming.
                if (passwordInput.getText().toString().trim().length() < 5) {
                    CommonUtil.showToast(this, "请至少设置5位数密码", 1000);
                    return;
                }
                // This comparison uses untrimmed text, so "abcde " and "abcde" count as different
                // even though both pass the length check.
                if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_sure_password), 1000);
                    return;
                }
                if (TextUtils.isEmpty(verificationInput.getText().toString().trim())) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_input_verification), 1000);
                    return;
                }
                submitConfirm();
                break;
        }
    }

    //账号信息提交验证
    private void submitConfirm() {
        // Cancels any earlier submit so only the newest one reports back.
        if (confirmRequest != null && !confirmRequest.isCanceled()) confirmRequest.cancel();

        // Hashes the trimmed password with MD5. An empty result stops the submit without any
        // message.
        final String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5)
                .encrypt(passwordInput.getText().toString().trim());

        if (TextUtils.isEmpty(md5)) return;

        // The entity's fields capture the phone, hash, code and device details when it is built.
        // host() returns the activation host when actionType is 0 and the reset host otherwise.
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            String account = phoneInput.getText().toString().trim();
            String password = md5;
            String code = verificationInput.getText().toString().trim();
            String device = DeviceInfo.getDeviceId(BaseApplication.getInstance());
            String appver = "4.3.0.20200917";
            int platform = 1;
            String model = DeviceInfo.getModel();
            String operation = DeviceInfo.getOperation();

            @Override
            public String host() {
                if (actionType == 0) {
                    return "user_active_url";
                }
                return "reset_password_url";
            }
        };
        confirmRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingHelper.dismissLoading();
                String msg = response.optString("message");
                // A missing code defaults to -1, so only an explicit 0 counts as success.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // Saves the plain trimmed password, not the hash that was sent, along with the
                    // response's data string.
                    UserManager.getInstance().saveLoginUser(phoneInput.getText().toString().trim(),
                            passwordInput.getText().toString().trim(), response.optString("data"));
                    if (TextUtils.isEmpty(msg)) msg = getString(R.string.main_net_success);
                    CommonUtil.showToast(SmsConfirmActivity.this, msg, 1000);
                    // Result 100 tells LoginActivity to go straight to the main frame.
                    setResult(100);
                    finish();
                } else {
                    if (TextUtils.isEmpty(msg)) msg = getString(R.string.main_net_fail);
                    CommonUtil.showToast(SmsConfirmActivity.this, msg, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                loadingHelper.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }

            }
        });
        loadingHelper.showLoading(confirmTag, null, confirmRequest);
    }

    //短信验证
    private void requestVerificationCode() {
        if (verifyCodeRequest != null && !verifyCodeRequest.isCanceled()) verifyCodeRequest.cancel();

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            // The trimmed phone is marked as a RestfulUrlPlaceHolder for this GET request.
            @RestfulUrlPlaceHolder
            String phone = phoneInput.getText().toString().trim();

            @Override
            public String host() {
                return "verify_code_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        verifyCodeRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingHelper.dismissLoading();
                String msg = response.optString("message");
                try {
                    // A non-zero code shows the server message or a fallback but leaves the
                    // countdown running.
                    int code = response.optInt("code", -1);
                    if (code == 0) {
                        if (TextUtils.isEmpty(msg))
                            msg = getString(R.string.main_tips_verification_send);
                        CommonUtil.showToast(SmsConfirmActivity.this, msg, 1000);
                    } else {
                        if (TextUtils.isEmpty(msg))
                            msg = getString(R.string.main_net_fail);
                        CommonUtil.showToast(SmsConfirmActivity.this, msg, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                loadingHelper.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
                // Only a network error resets the countdown, so the link comes back at once for a
                // retry.
                setCountingDown(false);
            }
        });
        // Shows loading during the code request, keyed by smsTag.
        loadingHelper.showLoading(smsTag, null, verifyCodeRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup: stops the timer, hides loading, cancels pending requests by tag, and cancels
        // both request handles.
        countdown.stop();
        loadingHelper.dismissLoading();
        VolleyManager.getInstance().cancelPendingRequests(smsTag);
        if (confirmRequest != null && !confirmRequest.isCanceled()) confirmRequest.cancel();
        if (verifyCodeRequest != null && !verifyCodeRequest.isCanceled())verifyCodeRequest.cancel();
    }
}
