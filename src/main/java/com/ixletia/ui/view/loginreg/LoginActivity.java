/*
 * Login screen that fills in the last saved username and password, checks the input, and sends the
 * login through UserManager. On success it saves the user, starts IM and moves on to the main
 * frame. Two intent flags steer navigation: has_logout makes Back relaunch the main frame with an
 * exit flag, and login_from_other makes a successful login return result 100 to the caller instead
 * of clearing the stack. Binding and password reset both open SmsConfirmActivity with request code
 * 0, and its result 100 counts as a finished login. A long press on the bottom image offers to
 * save a bundled picture to the camera folder.
 */
package com.ixletia.ui.view.loginreg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.im.model.ChatRoom;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.main.MainFrameActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.CopyOnLongClickHelper;
import utils.DialogHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Loading dialog tied to the current login request. It is created in initViews and dismissed
     * on every response and in onDestroy.
     */
    DialogHelper loadingHelper;

    TextView titleView;
    ImageView backButton;
    EditText usernameInput;
    EditText passwordInput;
    ImageView passwordClearButton;
    ImageView usernameClearButton;
    TextView bindText;
    TextView forgetPasswordView;
    Button loginButton;

    //登录引导弹窗
    LoginGuideDialog guideDialog;

    /**
     * One intent is reused for the bind and forgot-password flows. Each click overwrites
     * action_type, so the previous value never carries over.
     */
    Intent smsIntent;  //绑定手机号 忘记密码

    /**
     * Latest login request. A new login and onDestroy both cancel it, so at most one login is
     * pending.
     */
    Network.Cancelable loginRequest;
    /**
     * Tag handed to the loading helper together with the login request.
     */
    final String requestTag = "login";
    //是否由退出登录进入
    boolean hasLogout = false;
    //是否由其他页面要求重新登录
    boolean loginFromOther = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login_new);

        initViews();
        // Each flag is false when the intent or the extra is missing.
        hasLogout = getIntent() != null && getIntent().getBooleanExtra("has_logout", false);
        loginFromOther = getIntent() != null && getIntent().getBooleanExtra("login_from_other", false);


    }

    private void initViews() {
        loadingHelper = new DialogHelper(getSupportFragmentManager());

        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_left);
        usernameInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_password);
        passwordClearButton = findViewById(R.id.iv_password_del);
        usernameClearButton = findViewById(R.id.iv_username_del);
        bindText = findViewById(R.id.tv_bind);
        forgetPasswordView = findViewById(R.id.tv_forget);
        loginButton = findViewById(R.id.btn_login);

        RelativeLayout titleBar = findViewById(R.id.ll_title);
        // Makes the title bar background transparent on this page.
        titleBar.setBackground(getResources().getDrawable(R.color.transparent));

        backButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        usernameClearButton.setOnClickListener(this);
        bindText.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        titleView.setText(getString(R.string.main_page_login_title));

        //显示上次登陆的用户名密码
        usernameInput.setText(UserPreferences.getPersonalizationUser(this, ""));
        // Fills in the saved credentials, with an empty default. The text watchers are attached
        // only after this, so the prefilled text does not show the clear buttons.
        passwordInput.setText(UserPreferences.getPersonalizationPwd(this,""));

        //首次进入时显示引导
        if (!UserPreferences.getGuideLoginBingShowed(this, false)) {
            // The guide shows only on first entry. The flag is stored right after the show call,
            // so the guide does not reappear even if showing failed.
            showGuideDialog();
            UserPreferences.setGuideLoginBingShowed(this, true);
        }


        //输入文本框
        TextWatcher tintWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the username clear button only while the field has text.
                usernameClearButton.setVisibility(TextUtils.isEmpty(usernameInput.getText().toString()) ?
                        View.GONE : View.VISIBLE);
            }
        };


        // Both clear buttons start hidden. From here on, the watchers and focus listeners below
        // decide their visibility.
        usernameClearButton.setVisibility(View.GONE);
        passwordClearButton.setVisibility(View.GONE);

        usernameInput.addTextChangedListener(tintWatcher);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordClearButton.setVisibility(TextUtils.isEmpty(passwordInput.getText().toString()) ?
                        View.GONE : View.VISIBLE);
            }
        });


        //密码框焦点
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A clear button shows only while its field has focus and is non-empty. Losing
                // focus hides it even if text remains.
                if (hasFocus) {
                    passwordClearButton.setVisibility(TextUtils.isEmpty(passwordInput.getText().toString()) ?
                            View.GONE : View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.GONE);
                }
            }
        });

        //用户名框焦点
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameClearButton.setVisibility(TextUtils.isEmpty(usernameInput.getText().toString()) ?
                            View.GONE : View.VISIBLE);
                } else {
                    usernameClearButton.setVisibility(View.GONE);
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.tv_bottom_number);
        textView.setText("sample_contact");
        // Passes the bottom text view to CopyOnLongClickHelper, with null as the third argument.
        new CopyOnLongClickHelper(this, textView,null);
        //长按图片保存
        ImageView image = (ImageView) findViewById(R.id.iv_bottom_erweima);
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press first asks for confirmation. Only the positive button decodes the
                // bundled drawable and saves it.
                EditDialogFragment fragment = EditDialogFragment.newInstance("提示",
                        "是否保存该图片?","取消","确定");
                fragment.setActionListener(new ConfirmDialogListener() {
                    @Override
                    public void onNegative(DialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onPositive(DialogFragment dialog) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_login_code);
                        saveBitmapToGallery(bitmap);
                        dialog.dismissAllowingStateLoss();

                    }

                    @Override
                    public void onCancel() {
                    }
                });
                fragment.show(getActivity().getSupportFragmentManager(), "tag_dialog");
                return false;
            }
        });


    }




    /**
     * Creates the guide dialog lazily and reuses it. If it is already added it is dismissed before
     * show is called again. Nothing is shown while the activity is finishing, and exceptions from
     * show are only logged.
     */
    private void showGuideDialog() {
        if (guideDialog == null) {
            guideDialog = new LoginGuideDialog();
            guideDialog.setCancelable(true);
        }
        if (!isFinishing()) {
            try {
                if (guideDialog.isAdded()) {
                    guideDialog.dismissAllowingStateLoss();
                }
                guideDialog.show(getFragmentManager(), "GuideDetails");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_password_del:
                passwordInput.setText("");
                break;
            case R.id.iv_username_del:
                usernameInput.setText("");
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.btn_login:
                // Username must be non-blank and the password at least 5 characters, both after
                // trimming. For example, " abcd " trims to 4 characters and is rejected with a
                // toast.
                if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_input_user_name), 1000);
                    return;
                }
                if (passwordInput.getText().toString().trim().length() < 5) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_input_user_password), 1000);
                    return;
                }

                doLogin();

                break;
            case R.id.tv_bind:
                if (smsIntent == null) {
                    smsIntent = new Intent();
                }
                // action_type 0 selects account activation in SmsConfirmActivity. Its result comes
                // back through onActivityResult.
                smsIntent.putExtra("action_type", 0);
                smsIntent.setClass(this, SmsConfirmActivity.class);
                startActivityForResult(smsIntent, 0);
                break;
            case R.id.tv_forget:
                if (smsIntent == null) {
                    smsIntent = new Intent();
                }
                // action_type 1 selects password reset in the same activity.
                smsIntent.putExtra("action_type", 1);
                smsIntent.setClass(this, SmsConfirmActivity.class);
                startActivityForResult(smsIntent, 0);
                break;
            default:
                break;
        }
    }



    //=================================================================================
    private void doLogin() {
        // Cancels any pending login so only the newest request reports back.
        if (loginRequest != null && !loginRequest.isCanceled()) {
            loginRequest.cancel();
        }

        String pwd = passwordInput.getText().toString().trim();
        // onClick already rejects short passwords, so this empty check only matters for other
        // callers.
        if (TextUtils.isEmpty(pwd)) return ;

        // Sends the trimmed username and password. onSuccess reads both fields again when it saves
        // the user.
        loginRequest = UserManager.requestLogin(usernameInput.getText().toString().trim(), pwd,
                new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        loadingHelper.dismissLoading();
                        try {
                            String msg = response.optString("message");
                            // A missing code defaults to -1, so only an explicit 0 counts as
                            // success. The response's data string is stored with the credentials.
                            int code = response.optInt("code", -1);
                            if (code == 0) {
                                UserManager.getInstance().saveLoginUser(usernameInput.getText().toString().trim(),
                                        passwordInput.getText().toString().trim(), response.optString("data"));
                                if (TextUtils.isEmpty(msg))
                                    msg = getString(R.string.main_net_success);
                                // Passing false makes enterMainFrame start IM before finishing.
                                enterMainFrame(false);

                            } else {
                                if (TextUtils.isEmpty(msg))
                                    msg = getString(R.string.main_net_fail);
                                CommonUtil.showToast(getActivity(), msg, 1000);
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response shows the generic
                            // operation-error toast.
                            e.printStackTrace();
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        loadingHelper.dismissLoading();
                        // Errors map to three toasts: server error, timeout, and everything else
                        // as a connection error.
                        if (error instanceof NetworkServerError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                        }

                        else if (error instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                        }
                        else {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                        }

                    }
                });

        // Loading is shown after the request exists, so the helper receives the tag together with
        // the request handle.
        loadingHelper.showLoading(requestTag, null, loginRequest);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup: hides loading, cancels a pending login, and dismisses the guide if it is still
        // attached.
        loadingHelper.dismissLoading();
        if (loginRequest != null && !loginRequest.isCanceled()) loginRequest.cancel();
        if (guideDialog != null && guideDialog.isAdded()) guideDialog.dismissAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //短信验证通过后直接进入
        if (resultCode == 100) {
            // SmsConfirmActivity returns 100 after a successful activation or reset, having
            // already saved the user, so this goes straight to the main frame. The request code is
            // not checked.
            enterMainFrame(false);
            return;
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With login_from_other set, result 100 goes back to the caller and the stack is left alone.
     * Otherwise every activity in ActivityStack is finished and MainFrameActivity is started. Both
     * calls in this class pass false, so IM always starts here.
     */
    private void enterMainFrame(boolean needLogin) {
        if (loginFromOther) setResult(100);
        else {
            ActivityStack.finishAllActivities();
            Intent intent = new Intent(this, MainFrameActivity.class);
            startActivity(intent);
        }
        if (!needLogin)
            ChatRoom.ChatManager.getInstance().startIM();
        finish();
    }

    //已退出登录时回到主页面并带上退出标志
    @Override
    public void onBackPressed() {
        // After a logout, Back starts MainFrameActivity in a new task with EXTRA_EXIT set and then
        // finishes, instead of simply closing.
        if (hasLogout) {
            Intent intent = new Intent();
            intent.putExtra(MainFrameActivity.EXTRA_EXIT, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(getActivity(), MainFrameActivity.class);
            startActivity(intent);
            finish();
        } else super.onBackPressed();
    }

    //图片保存
    private void saveBitmapToGallery(Bitmap bitmap) {
        // Saves into DCIM/Camera under the external storage root. mkdir creates only that last
        // folder level.
        String filePath = android.os.Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;

        File fileDir = new File(filePath, "");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        // The file name is the current time in milliseconds plus .jpg.
        final String FILE_NAME = System.currentTimeMillis() + ".jpg";
        File file = new File(fileDir, FILE_NAME);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            // Writes the bitmap as JPEG at quality 100, the maximum.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // An open or write failure shows a failure toast and returns before the success toast
            // and the gallery scan. The finally block closes the stream on every path.
            e.printStackTrace();
            CommonUtil.showToast(this, "保存失败", 1000);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtil.showToast(this, "保存失败", 1000);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        CommonUtil.showToast(this, "保存成功", 1000);

        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the saved file is scanned through MediaScannerConnection. Older
            // versions broadcast instead: a media-mounted intent for the whole storage if the path
            // is a directory, otherwise a single-file scan.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                    null, null);
        } else {
            Intent intent;
            if (file.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
            }
            sendBroadcast(intent);
        }

    }






}
