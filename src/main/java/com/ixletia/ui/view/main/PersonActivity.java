/*
 * Shows the signed-in user's profile and lets them change the avatar, change the password or log
 * out. onCreate loads the user and builds the helpers before initViews fills each field, using
 * empty text when a value is missing. An avatar change passes through chained activity results.
 * The camera (request 17) or the gallery (request 19) supplies an image path, and cropPhoto sends
 * it to the system crop screen, which writes photoFile. Request 18 then starts uploadAvatar on a
 * single-thread executor. When the upload succeeds, the local file URI becomes the user's image,
 * is saved to the database and is shown in the head view.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.remote.FileUploadTask;
import com.ixletia.remote.UploadCallback;
import com.ixletia.ui.view.SplashActivity;
import com.ixletia.ui.view.dialog.PhotoPickDialogFragment;
import com.ixletia.ui.view.loginreg.SmsConfirmActivity;
import com.ixletia.ui.view.photo.picker.ImageUriHelper;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import greendao.robot.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ui.widget.FrescoCircleView;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.ImageCompressor;

/**
 * 已废弃
 */
@Deprecated
public class PersonActivity extends BaseActivity implements View.OnClickListener {

    ImageView backView;

    FrescoCircleView headView;

    TextView nameView;
    TextView userNameView;
    TextView genderView;
    TextView departmentView;
    TextView tagView;
    TextView telView;
    TextView mailView;


    TextView titleView;
    TextView populationTypeView;
    TextView titleInPartyView;
    TextView branchPositionView;

    RelativeLayout changeHeadLayout;
    RelativeLayout changePasswordLayout;

    Button confirmButton;

    DialogHelper loadingDialog;

    PhotoPickDialogFragment photoDialog;

    /**
     * Crop output and upload source, named "<uid>.jpg" in the app image directory. It is created
     * lazily by getPhotoFile, so every avatar change reuses the same path.
     */
    private File photoFile;
    /**
     * Camera capture target, named "<uid>.tmp". Only takePhoto and the request-17 result read it,
     * through getTmpFile.
     */
    private File tmpFile;

    User user;

    /**
     * A single worker thread, so uploads run one at a time in submission order. onDestroy shuts it
     * down.
     */
    Executor uploadExecutor;

    /**
     * Reused across taps; putExtra overwrites "action_type", so repeated taps send the same
     * extras.
     */
    Intent passwordIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_person);
        // initData must run first because initViews reads the user field and finishes the activity
        // when it is null.
        initData();
        initViews();
    }

    private void initData() {
        user = UserManager.getInstance().getUser();
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_left);
        headView = (FrescoCircleView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        genderView = (TextView) findViewById(R.id.tv_user_gender);
        departmentView = (TextView) findViewById(R.id.tv_user_department);
        tagView = (TextView) findViewById(R.id.tv_user_business);
        telView = (TextView) findViewById(R.id.tv_user_tel);
        mailView = (TextView) findViewById(R.id.tv_user_mail);
        titleView = (TextView) findViewById(R.id.tv_user_title);
        populationTypeView = (TextView) findViewById(R.id.tv_user_populationType);
        titleInPartyView = (TextView) findViewById(R.id.tv_user_titleInParty);
        branchPositionView = (TextView) findViewById(R.id.tv_party_branch_position);
        changeHeadLayout = (RelativeLayout) findViewById(R.id.ll_change_head);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.ll_change_password);
        confirmButton = (Button) findViewById(R.id.btn_confirm);


        backView.setOnClickListener(this);
        headView.setOnClickListener(this);
        changeHeadLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // With no user there is nothing to show. Returning here keeps every getter below from
        // running on null.
        if (user == null) {
            finish();
            return;
        }

        // Each field below follows the same pattern: a non-empty value is shown, and otherwise
        // setText("") replaces whatever text the layout held.
        if (!TextUtils.isEmpty(user.getName())) {
            nameView.setText(user.getName());
            userNameView.setText(user.getName());
        } else {
            nameView.setText("");
            userNameView.setText("");
        }

        if (!TextUtils.isEmpty(user.getImage())) {
            headView.loadImage(user.getImage(), null);
        }

        // Gender is a boxed number: 0 shows female, 1 shows male, and null or any other value
        // shows nothing.
        if (user.getGender() != null) {
            if (user.getGender().intValue() == 0) {
                genderView.setText(R.string.main_person_sex_female);
            } else if (user.getGender().intValue() == 1) {
                genderView.setText(R.string.main_person_sex_male);
            } else {
                genderView.setText("");
            }
        } else {
            genderView.setText("");
        }

        if (!TextUtils.isEmpty(user.getDepartment())) {
            departmentView.setText(user.getDepartment());
        } else {
            departmentView.setText("");
        }

        if (!TextUtils.isEmpty(user.getTag())) {
            tagView.setText(user.getTag());
        } else {
            tagView.setText("");
        }

        // The account doubles as a fallback for the phone and mail rows. For example, with an
        // empty phone and the account "13800000000", isPhoneValid passes and the tel row shows the
        // account. The same account then fails isEmailValid, so the mail row stays empty unless an
        // email is set.
        final String account = user.getAccount();
        if (!TextUtils.isEmpty(user.getPhone())) {
            telView.setText(user.getPhone());
        } else if (!TextUtils.isEmpty(account)
                && CommonUtil.isPhoneValid(account)) {
            telView.setText(account);
        } else {
            telView.setText("");
        }

        if (!TextUtils.isEmpty(user.getEmail())) {
            mailView.setText(user.getEmail());
        } else if (!TextUtils.isEmpty(account)
                && CommonUtil.isEmailValid(account)) {
            mailView.setText(account);
        } else {
            mailView.setText("");
        }

        if (!TextUtils.isEmpty(user.getTitle())) {
            titleView.setText(user.getTitle());
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(user.getPopulationType())) {
            populationTypeView.setText(user.getPopulationType());
        } else {
            populationTypeView.setText("");
        }

        if (!TextUtils.isEmpty(user.getTitleInParty())) {
            titleInPartyView.setText(user.getTitleInParty());
        } else {
            titleInPartyView.setText("");
        }

        if (!TextUtils.isEmpty(user.getTitleInPartyBranchName())) {
            branchPositionView.setText(user.getTitleInPartyBranchName());
        } else {
            branchPositionView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_head:
            // Tapping the avatar and tapping the change-head row share this branch.
            case R.id.ll_change_head:
                //点击更换头像区域
                showPhotoDialog();
                HashMap<String, Object> changeHeadParams = new HashMap<>();
                Analytics.trackEvent(BaseApplication.getInstance(), "change_head",changeHeadParams);
                break;
            case R.id.ll_change_password:
                //点击修改密码区域
                HashMap<String, Object> changePasswordParams = new HashMap<>();
                Analytics.trackEvent(BaseApplication.getInstance(), "change_password",changePasswordParams);
                if (passwordIntent == null) {
                    passwordIntent = new Intent();
                }
                // action_type 1 is passed to SmsConfirmActivity. Request code 0 has no case in
                // onActivityResult, so its result falls to the default branch.
                passwordIntent.putExtra("action_type", 1);
                passwordIntent.setClass(this, SmsConfirmActivity.class);
                startActivityForResult(passwordIntent, 0);
                break;
            case R.id.btn_confirm:
                Map<String, Object> trackParams = new HashMap<>();
                // The uid is read for the event before logout() runs.
                trackParams.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(BaseApplication.getInstance(), "exit_login", trackParams);
                UserManager.getInstance().logout();
                Intent intent = new Intent();
                intent.setClass(getActivity(), SplashActivity.class);
                // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task and removes
                // the existing activities, so Back cannot return to this profile.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showPhotoDialog() {
        // Any earlier picker is dismissed first, so at most one is on screen.
        dismissPhotoDialog();
        photoDialog = PhotoPickDialogFragment.newInstance();
        photoDialog.setPickListener(new PhotoPickDialogFragment.OnPhotoPickListener() {
            @Override
            public void onTakePhoto() {
                // Each choice starts its intent and then closes the picker dialog.
                takePhoto();
                dismissPhotoDialog();
            }

            @Override
            public void onTakePicture() {
                pickPhoto();
                dismissPhotoDialog();
            }
        });

        photoDialog.show(getSupportFragmentManager(), "photo");
    }

    private void dismissPhotoDialog() {
        // The isAdded check skips a dialog that was never shown or is already gone.
        // dismissAllowingStateLoss does not throw if the activity state has already been saved.
        if (photoDialog != null && photoDialog.isAdded()) {
            photoDialog.dismissAllowingStateLoss();
        }
    }

    private File getPhotoFile() {
        if (photoFile == null) {
            // mkdirs makes sure the image directory exists before the camera or the crop screen
            // writes into it.
            photoFile = new File(AppDirectories.getInstance().getImageDir(), user.getUid() + ".jpg");
            photoFile.getParentFile().mkdirs();
        }
        return photoFile;
    }

    private File getTmpFile() {
        if (tmpFile == null) {
            tmpFile = new File(AppDirectories.getInstance().getImageDir(), user.getUid() + ".tmp");
            tmpFile.getParentFile().mkdirs();
        }
        return tmpFile;
    }

    private void takePhoto() {
        // Without mounted storage the capture cannot be written, so the method shows a toast and
        // stops.
        if(!CommonUtil.isSdCardMounted()){
            CommonUtil.showToast(this, R.string.main_tips_no_sd_to_photo, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri photoUri;
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(this,
                    this.getPackageName() + ".provider",
                    getTmpFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(getTmpFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Request code 17 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 17);
    }

    private void pickPhoto() {
        Intent intent;
        // Below API 19 a generic image GET_CONTENT is used; from API 19 on, ACTION_PICK opens the
        // external images collection.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 19);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 17 is the camera, 18 is the crop screen, 19 is the gallery. Any other
        // code goes to the superclass.
        switch (requestCode) {
            case 17:
                //从相机返回
                if (resultCode != RESULT_OK) {
                    return;
                }
                String imagePath = getTmpFile().getAbsolutePath();
                // The captured image is compressed first, and the crop screen receives whatever
                // path compressImageDefault returns.
                cropPhoto(ImageCompressor.compressImageDefault(imagePath));
                break;
            case 18:
                //从裁剪界面返回
                if (resultCode != RESULT_OK) {
                    return;
                }
                uploadAvatar();
                break;
            case 19:
                //从图库返回
                if (data == null) {
                    return;
                }
                Uri pickPhotoUri = data.getData();
                if (pickPhotoUri == null) {
                    return;
                }
                handlePickedUri(pickPhotoUri);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handlePickedUri(Uri pickPhotoUri) {
        // Resolves the picked URI to a file path. When the resolver returns a cursor, the DATA
        // column of the first row gives the path. When it returns no cursor, the URI's own path is
        // treated as a file.
        Cursor cursor =
                getContentResolver().query(pickPhotoUri,
                        null, null, null, null);
        if (cursor != null) {
            String fileName = null;
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column, and fileName
                // then stays null.
                if (idx >= 0) {
                    fileName = cursor.getString(idx);
                }
            }
            cursor.close();
            // A null value and the literal text "null" both count as not found.
            if (fileName == null || fileName.equals("null")) {
                CommonUtil.showToast(this, R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
            } else {
                //裁剪图片
                cropPhoto(fileName);
            }
        } else {
            File file = new File(pickPhotoUri.getPath());
            if (!file.exists()) {
                CommonUtil.showToast(this, R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
            } else {
                //裁剪图片
                cropPhoto(file.getAbsolutePath());
            }
        }
    }

    private void cropPhoto(String path) {
        // The extras ask the crop screen for a 1:1 crop scaled to 200×200 and saved as JPEG into
        // photoFile. With return-data false, the image is written to the file rather than returned
        // in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= 24) {
            File file = new File(path);
            photoUri = FileProvider.getUriForFile(this,
                    this.getPackageName() + ".provider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(new File(path));
        }

        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Request code 18 makes a successful crop trigger uploadAvatar.
        startActivityForResult(intent, 18);
    }

    private void uploadAvatar() {
        // The URL pattern comes from the "upload_avatar_url" config entry, with its uid
        // placeholder filled from the current user.
        String urlPattern = UrlConfiguration
                .getElementByName("upload_avatar_url");
        String url = UrlPlaceHolderBuilder.build(urlPattern, "uid", user.getUid());

        final FileUploadTask uploadTask = new FileUploadTask(getPhotoFile().getAbsolutePath(), url);
        uploadTask.setProgressListener(new UploadCallback() {

            @Override
            public void onStart() {
                // The loading dialog is shown with the uploading message and is given the task
                // while the upload runs.
                loadingDialog.showLoading(null, uploadTask,
                        getString(R.string.main_person_uploading_photo));
            }

            @Override
            public void onFailure() {
                loadingDialog.dismissLoading();
                // Clearing the listener after completion drops the task's reference to this
                // callback, which holds the activity.
                uploadTask.setProgressListener(null);
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismissLoading();
                //本地生成路径
                Uri uri = ImageUriHelper.getUriForFile(getActivity(), getPhotoFile());
                // The file path stays "<uid>.jpg" across changes, so the new URI can match a
                // cached one. Evicting both the old and the new URI makes the head view decode the
                // new file. Any exception here is ignored so the update below still runs.
                try {
                    ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(
                            Uri.parse(user.getImage()));
                    ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(uri);
                } catch (Exception ignore) {
                }

                user.setImage(uri.toString());
                // Persists the new image URI to the local user table before the view reloads it.
                new UserOpenHelper().update(user);
                headView.loadImage(user.getImage(), null);

                CommonUtil.showToast(PersonActivity.this,
                        R.string.main_person_upload_photo_success, 1000);
                uploadTask.setProgressListener(null);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Running on uploadExecutor instead of the default executor keeps this activity's uploads
        // serial on its own thread.
        uploadTask.executeOnExecutor(uploadExecutor, new String[]{"image"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is declared as Executor, hence the instanceof check. shutdown lets a running
        // upload finish but accepts no new ones.
        loadingDialog.dismissLoading();
        if (uploadExecutor instanceof ExecutorService) {
            ((ExecutorService) uploadExecutor).shutdown();
        }
    }

}
