/*
 * Lets the signed-in user reset their password with a verification code and replace their avatar
 * image. Every click goes through onClick. The code button starts a 60-second countdown that also
 * sends the code request. The confirm button checks the form and posts an MD5 hash of the new
 * password. The avatar opens a camera-or-gallery chooser. Picked images come back through
 * onActivityResult with request codes 17 (camera), 19 (gallery) and 18 (crop), and end in an
 * upload on a single-thread executor. The two network requests share one loading dialog, and a new
 * request of either kind cancels the one still running.
 */
package com.ixletia.ui.view.loginreg;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.remote.UploadCallback;
import com.ixletia.remote.FileUploadTask;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.PhotoPickDialogFragment;
import com.ixletia.ui.view.photo.picker.ImageUriHelper;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import greendao.robot.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import ui.widget.Anticlockwise;
import ui.widget.FrescoCircleView;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.ImageCompressor;
import utils.AppDirectories;
import utils.DeviceInfo;

/**
 * Screen for editing the account. It acts as the click listener for its own views, so every button
 * is handled in the one switch in onClick.
 */
public class InfoEditAct extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    private EditText et_new_password, et_phone_code, et_sure_new_password;
    ImageView backButton;
    private FrescoCircleView avatarView;
    TextView tv_user_phone_number, tv_get_verification;
    TextView confirmButton;
    DialogHelper requestLoader;
    Executor uploadExecutor;
    /**
     * Camera output file, created lazily by getCaptureFile and reused for every later capture on
     * this screen.
     */
    private File captureFile;
    /**
     * Crop output file, created lazily by getCropOutputFile. The crop activity writes into it and
     * uploadAvatar reads it back, so both must resolve to this same file.
     */
    private File cropOutputFile;
    PhotoPickDialogFragment photoDialog;
    Anticlockwise anticlockwiseText;
    /**
     * Handle of the latest code request, kept so a repeat tap can cancel it before a new one
     * starts.
     */
    Network.Cancelable smsRequest;
    /**
     * Handle of the latest password-reset request, cancelled the same way before a new submit.
     */
    Network.Cancelable confirmRequest;
    /**
     * Falls back to an empty User when nobody is signed in. The field is never reassigned, so the
     * null checks on user further down always pass.
     */
    User user = UserManager.getInstance().getUser() == null ? new User() : UserManager.getInstance().getUser();
    LinearLayout ll_phonenumber;

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info_edit);
        initViews();

        // The loader is created after initViews, and requestVerificationCode relies on it. Any
        // click that could send a request must therefore arrive after onCreate returns.
        requestLoader = new DialogHelper(getSupportFragmentManager());
        // One worker thread, so avatar uploads run one at a time in the order they were started.
        // onDestroy shuts it down.
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_phone_code = (EditText) findViewById(R.id.et_phone_code);
        et_sure_new_password = (EditText) findViewById(R.id.et_sure_new_password);
        tv_user_phone_number = (TextView) findViewById(R.id.tv_user_phone_number);
        tv_get_verification = (TextView) findViewById(R.id.tv_get_verification);
        confirmButton = (TextView) findViewById(R.id.tv_bottom_sure);
        backButton = (ImageView) findViewById(R.id.iv_left);
        ll_phonenumber = (LinearLayout) findViewById(R.id.ll_phonenumber);
        avatarView = (FrescoCircleView) findViewById(R.id.iv_update_head);

        RelativeLayout ll_title = (RelativeLayout) findViewById(R.id.ll_title);
        // Clears the shared title bar's background so the layout behind it shows through.
        ll_title.setBackground(getResources().getDrawable(R.color.transparent));
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        tv_get_verification.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        ll_phonenumber.setOnClickListener(this);
        titleView.setText("资料修改");
        // The countdown starts at 60 and shows seconds only. setCountdownActive(false) stops and
        // hides it at first, so only the code button is visible.
        anticlockwiseText = (Anticlockwise) findViewById(R.id.anticlockwise);
        anticlockwiseText.setTimeFormat("ss");
        anticlockwiseText.initTime(60);
        setCountdownActive(false);
        // When the countdown reaches zero, the code button comes back so the user can ask again.
        anticlockwiseText.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                setCountdownActive(false);
            }
        });

        // Loads the avatar only when an image address is stored. Otherwise the view keeps whatever
        // the layout gives it.
        if (user != null && !TextUtils.isEmpty(user.getImage())) {
            avatarView.loadImage(user.getImage(), null);
        }
        if (user != null) {
            tv_user_phone_number.setText(user.getPhone());
        }
    }

    /**
     * Dispatches every click by view id. Ids with no case fall through to default and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:

                this.finish();
                break;
            // Opens the photo chooser, then logs a change_head event tagged with the user's uid.
            case R.id.iv_update_head:
                showPhotoDialog();
                Map<String, Object> values = new HashMap<>();
                values.put("uid", user.getUid());
                Analytics.trackEvent(this, "change_head", values);
                break;

            case R.id.tv_get_verification:
                // The shown account is accepted as either a phone number or an email address. Only
                // when both checks fail is a toast shown and nothing sent.
                if (CommonUtil.isPhoneValid(tv_user_phone_number.getText().toString().trim())) {
                    setCountdownActive(true);
                } else {
                    if (CommonUtil.isEmailValid(tv_user_phone_number.getText().toString().trim())) {
                        setCountdownActive(true);
                    } else {
                        CommonUtil.showToast(this, getString(R.string.main_tips_verification_check_phone), 1000);
                    }
                }
                break;
            // Tapping the phone row opens an input dialog. Text is accepted only if it is exactly
            // 11 characters long; for example, 10 digits is refused with a toast. The new text
            // only replaces the shown number and is not saved here.
            case R.id.ll_phonenumber:
                EditDialogFragment dialog = EditDialogFragment.newInstance("提示", "", "取消", "确定");
                dialog.setInputEnabled(true);
                dialog.setActionListener(new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogFragment fragment) {
                        fragment.dismissAllowingStateLoss();
                        String dialogInput = dialog.getInputText();
                        if (!TextUtils.isEmpty(dialogInput) && dialogInput.length() == 11) {
                            tv_user_phone_number.setText(dialogInput);
                        } else {
                            CommonUtil.showToast(InfoEditAct.this, "请输入正确的手机号", 1000);
                        }
                    }

                    @Override
                    public void onNegative(DialogFragment fragment) {
                        fragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "tag_dialog");
                break;
            // Checks run in order and stop at the first failure: account present, code present,
            // password of at least 5 characters after trimming, then both password fields equal.
            // Only when all four pass is the reset sent.
            case R.id.tv_bottom_sure:
                if (TextUtils.isEmpty(tv_user_phone_number.getText().toString().trim())) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_input_user_name), 1000);
                } else if (TextUtils.isEmpty(et_phone_code.getText().toString().trim())) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_input_verification), 1000);
                } else if (et_new_password.getText().toString().trim().length() < 5 ) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_input_user_password), 1000);
                } else if (!et_new_password.getText().toString().equals(et_sure_new_password.getText().toString())) {
                    CommonUtil.showToast(this, getString(R.string.main_tips_sure_password), 1000);
                } else {
                    submitPasswordReset();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Ties the countdown to the request. Turning it on sends a new code request and swaps the
     * button for the running timer. Turning it off stops the timer and shows the button again.
     */
    private void setCountdownActive(boolean isActive) {
        if (isActive) {
            requestVerificationCode();
            anticlockwiseText.restart();
            tv_get_verification.setVisibility(View.GONE);
            anticlockwiseText.setVisibility(View.VISIBLE);
        } else {
            anticlockwiseText.stop();
            tv_get_verification.setVisibility(View.VISIBLE);
            anticlockwiseText.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a verification code for the account currently shown, while the loading dialog is
     * up.
     */
    private void requestVerificationCode() {
        // Cancels a request still in flight, so an earlier response cannot show its toast after a
        // new request has started.
        if (smsRequest != null && !smsRequest.isCanceled()) {
            smsRequest.cancel();
        }
        // The phone field is marked as a URL placeholder, so its trimmed text fills the matching
        // slot of the address named verify_code_url. The text is captured when the entity is
        // built, so edits made later are not sent.
        UrlDeclaredStringEntity stringEntity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String phone = tv_user_phone_number.getText().toString().trim();

            @Override
            public String host() {
                return "verify_code_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        smsRequest = Network.getInstance().connect(stringEntity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                requestLoader.dismissLoading();
                String errMessage = response.optString("message");
                try {
                    // A missing code reads as -1 and counts as failure. Only code 0 counts as
                    // sent. The server's message wins over the built-in text whenever it is not
                    // empty.
                    int code = response.optInt("code", -1);
                    if (code == 0) {
                        String message = TextUtils.isEmpty(errMessage) ? getString(R.string.main_tips_verification_send) : errMessage;
                        CommonUtil.showToast(InfoEditAct.this, message, 1000);
                    } else {
                        String message = TextUtils.isEmpty(errMessage) ? getString(R.string.main_net_fail) : errMessage;
                        CommonUtil.showToast(InfoEditAct.this, message, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(InfoEditAct.this, getString(R.string.main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestLoader.dismissLoading();
                // The toast depends on the error type: server error, timeout, or anything else
                // shown as a connection error.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(InfoEditAct.this, getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(InfoEditAct.this, getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(InfoEditAct.this, getString(R.string.main_net_connect_err), 1000);
                }
                // On a network error the countdown is stopped so the user can ask again at once. A
                // reply with a non-zero code leaves the countdown running.
                setCountdownActive(false);
            }
        });
        // The loader is passed the request handle and the HTTP_TAG_SMS tag.
        requestLoader.showLoading("HTTP_TAG_SMS", null, smsRequest);
    }

    /**
     * Sends a password reset made of the account, the MD5 of the trimmed new password, the code
     * and device details. On success it saves the login and closes the screen.
     */
    private void submitPasswordReset() {
        if (confirmRequest != null && !confirmRequest.isCanceled()) {
            confirmRequest.cancel();
        }
        com.ixletia.base.encrypt.Encryptor newInstance = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5);
        final String md5 = newInstance.encrypt(et_new_password.getText().toString().trim());
        // If hashing gives an empty result the method returns before any request is made, and no
        // loader is shown.
        if (TextUtils.isEmpty(md5)) {
            return;
        }

        // The field names of this entity become the keys of the JSON body sent to
        // reset_password_url. Renaming a field changes what the server receives.
        UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {

            String account = tv_user_phone_number.getText().toString().trim();
            String password = md5;
            String code = et_phone_code.getText().toString().trim();
            String device = DeviceInfo.getDeviceId(BaseApplication.getInstance());
            String appver = "4.3.0.20200917";
            int platform = 1;
            String model = DeviceInfo.getModel();
            String operation = DeviceInfo.getOsVersion();

            @Override
            public String host() {
                return "reset_password_url";
            }
        };
        confirmRequest = Network.getInstance().connect(jsonEntity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                requestLoader.dismissLoading();
                String errMessage = response.optString("message");
                int code = response.optInt("code", -1);
                // Only code 0 counts as success. A missing code reads as -1.
                if (code == 0) {
                    // Saves the account, the plain new password and the returned data field as the
                    // current login.
                    UserManager.getInstance().saveLoginUser(tv_user_phone_number.getText().toString().trim(), et_new_password.getText().toString().trim(), response.optString("data"));
                    String message = TextUtils.isEmpty(errMessage) ? getString(R.string.main_net_success) : errMessage;
                    CommonUtil.showToast(InfoEditAct.this, message, 1000);
                    // Result code 100 tells the calling screen the password changed before this
                    // one finishes.
                    InfoEditAct.this.setResult(100);
                    InfoEditAct.this.finish();
                } else {
                    String message = TextUtils.isEmpty(errMessage) ? getString(R.string.main_net_fail) : errMessage;
                    CommonUtil.showToast(InfoEditAct.this, message, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestLoader.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(InfoEditAct.this, getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(InfoEditAct.this, getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // The confirm request gets its own tag, HTTP_TAG_CONFIRM, so its loading dialog is kept
        // apart from the SMS one.
        requestLoader.showLoading("HTTP_TAG_CONFIRM", null, confirmRequest);
    }

    /**
     * Runs the avatar flow as a chain of activity results. Camera (17) and gallery (19) both lead
     * to cropping (18), and cropping leads to the upload. Any other request code goes to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The camera wrote the full photo to the capture file. It is compressed first, and the
            // path of the compressed copy is what gets cropped.
            case 17: // photo taken by camera
                if (resultCode == RESULT_OK) {
                    String compressedFile = ImageCompressor.compressImageDefault(getCaptureFile().getAbsolutePath());
                    cropImage(compressedFile);
                }
                break;
            case 18: // image cropped
                if (resultCode == RESULT_OK) {
                    uploadAvatar();
                }
                break;
            // The gallery result's resultCode is not checked. A cancelled pick is dropped only
            // because it returns no data or no URI.
            case 19: // image picked from gallery
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        handlePickedUri(originalUri);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * isAdded keeps this from dismissing a dialog that was never shown or is already gone.
     * Dismissing allowing state loss avoids a crash after state is saved.
     */
    private void dismissPhotoDialog() {
        if (photoDialog != null && photoDialog.isAdded()) {
            photoDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Any open chooser is dismissed before a new one is made, so only one is shown at a time.
     */
    private void showPhotoDialog() {
        dismissPhotoDialog();
        photoDialog = PhotoPickDialogFragment.newInstance();
        photoDialog.setPickListener(new PhotoPickDialogFragment.OnPhotoPickListener() {
            // onTakePicture starts the gallery and onTakePhoto starts the camera. Each closes the
            // chooser afterwards.
            @Override
            public void onTakePicture() {
                openGallery();
                dismissPhotoDialog();
            }

            @Override
            public void onTakePhoto() {
                openCamera();
                dismissPhotoDialog();
            }
        });
        photoDialog.show(getActivity().getSupportFragmentManager(), "photo");
    }

    /**
     * Turns a picked URI into a file path for cropping. It first reads the media DATA column
     * through the content resolver. If the query gives no cursor, it treats the URI path as a file
     * path.
     */
    private void handlePickedUri(Uri contentUri) {

        String imagePath = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null) {
            // getColumnIndex returns -1 when the provider has no DATA column. In that case, or
            // when there is no first row, the path stays null and the user sees the no-picture
            // toast.
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && dataIndex >= 0) {
                imagePath = cursor.getString(dataIndex);
            }
            cursor.close();
            // The literal string "null" is treated the same as a missing path.
            if (imagePath == null || imagePath.equals("null")) {
                CommonUtil.showToast(this, R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
            } else {
                cropImage(imagePath);
            }

        } else {
            File file = new File(contentUri.getPath());
            if (!file.exists()) {
                CommonUtil.showToast(this, R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
            } else {
                cropImage(file.getAbsolutePath());
            }
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 200 by 200 and saved as JPEG into the crop
     * output file. The image is not returned inside the result intent.
     */
    private void cropImage(String imagePath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri input;
        // From Android N on, a plain file URI cannot be handed to another app. The input is served
        // through this package's FileProvider instead, with read permission granted to the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File imageFile = new File(imagePath);
            input = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            input = Uri.fromFile(new File(imagePath));
        }
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // The output target is always a plain file URI, even on N and later, and it points at the
        // file uploadAvatar reads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCropOutputFile()));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 18);
    }

    /**
     * The name comes from the user's uid, so each crop overwrites the last one. The parent folders
     * are created the first time the file is needed.
     */
    private File getCropOutputFile() {
        if (cropOutputFile == null) {
            File dir = AppDirectories.getInstance().getImageDir();
            cropOutputFile = new File(dir, user.getUid() + ".jpg");
            cropOutputFile.getParentFile().mkdirs();
        }
        return cropOutputFile;
    }

    /**
     * Uploads the cropped file to the upload_avatar_url address, with the uid filled into its
     * placeholder.
     */
    private void uploadAvatar() {
        String uploadUrl = UrlPlaceHolderBuilder.build(
                UrlConfiguration.getElementByName("upload_avatar_url"),
                "uid", user.getUid());
        final FileUploadTask task = new FileUploadTask(getCropOutputFile().getAbsolutePath(), uploadUrl);
        task.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess() {
                requestLoader.dismissLoading();
                // A URI for the local cropped file becomes the new avatar address, in place of any
                // address from the server.
                final Uri uri = ImageUriHelper.getUriForFile(getActivity(), getCropOutputFile());

                // The old and new addresses are evicted from the image cache, because the new file
                // keeps the same name and would otherwise show the old picture. Any failure is
                // ignored, for example parsing a null old image address.
                try {
                    ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(Uri.parse(user.getImage()));
                    ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(uri);
                } catch (Exception ignore) {
                }
                /**上传完头像后，应该更新界面上的头像*/
                user.setImage(uri.toString());
                // The changed user is saved to the local database, then the view is reloaded from
                // that same address.
                new UserOpenHelper().update(user);
                avatarView.loadImage(user.getImage(), null);
                CommonUtil.showToast(InfoEditAct.this, R.string.main_person_upload_photo_success, 1000);
                // The listener is cleared once the upload finishes, so the task no longer holds
                // this activity.
                task.setProgressListener(null);
                // The NOTICE_UPDATE_USER_INFO local broadcast tells other screens in the app that
                // the avatar changed.
                Intent intent = new Intent();
                intent.setAction("NOTICE_UPDATE_USER_INFO");
                LocalBroadcastManager.getInstance(InfoEditAct.this).sendBroadcast(intent);
            }

            @Override
            public void onStart() {
                // The loading dialog is shown with the task passed in, in place of a network
                // request handle.
                requestLoader.showLoading(null, task, getString(R.string.main_person_uploading_photo));
            }

            @Override
            public void onFailure() {
                requestLoader.dismissLoading();
                task.setProgressListener(null);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        // Runs on the single-thread executor with "image" as the task's argument.
        task.executeOnExecutor(uploadExecutor, new String[]{"image"});
    }

    /**
     * Starts the camera writing into the capture file. It stops with a toast when no SD card is
     * mounted.
     */
    private void openCamera() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(this, R.string.main_tips_no_sd_to_photo, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output;
        // The same FileProvider rule as in cropImage applies to the camera's output target. Case
        // 17 of onActivityResult reads this file back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(this, getPackageName() + ".provider", getCaptureFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            output = Uri.fromFile(getCaptureFile());
        }
        intent.putExtra("output", output);
        startActivityForResult(intent, 17);
    }

    /**
     * The name is built from the uid with a .tmp extension, and the folders are created when the
     * file is first needed.
     */
    private File getCaptureFile() {
        if (captureFile == null && user != null) {
            File dir = AppDirectories.getInstance().getImageDir();
            captureFile = new File(dir, user.getUid() + ".tmp");
            captureFile.getParentFile().mkdirs();
        }
        return captureFile;
    }

    private void openGallery() {
        Intent intent;
        // Before KitKat a generic content chooser for images is used. From KitKat on, the picker
        // opens directly on external media images. Both return to case 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 19);
    }

    /**
     * Opens this screen from any context and expects no result. Callers that need result code 100
     * must start it for a result themselves.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InfoEditAct.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestLoader.dismissLoading();
        // The upload thread is shut down with the activity. An upload that is still running may
        // finish, but no new one is accepted.
        if (uploadExecutor instanceof ExecutorService) {
            ((ExecutorService) uploadExecutor).shutdown();
        }
    }
}
