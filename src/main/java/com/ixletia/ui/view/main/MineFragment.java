/*
 * Builds the profile screen. It inflates one layout, reads the current user from UserManager and
 * fills the name, gender, phone, email, department and title rows. Clicks on the menu rows open
 * other screens, and most of them pass a login-state check first. It also runs the avatar change:
 * an activity result is resolved to an image path, handed to the system crop intent that writes a
 * per-user jpg, then uploaded on a single-thread executor. A successful upload saves the user and
 * broadcasts NOTICE_UPDATE_USER_INFO, which this fragment also listens for to reload the avatar.
 * initData creates the executor and receiver, and onDestroy releases both.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.analytics.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.OnLineTalkBean;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.remote.FileUploadTask;
import com.ixletia.remote.UploadCallback;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.SplashActivity;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.loginreg.InfoEditAct;
import com.ixletia.ui.view.loginreg.LoginActivity;
import com.ixletia.ui.view.loginreg.SmsConfirmActivity;
import com.ixletia.ui.view.menu.ExperienceActivity;
import com.ixletia.ui.view.menu.HistoryMissionActivity;
import com.ixletia.ui.view.menu.ReadRecordActivity;
import com.ixletia.ui.view.menu.SettingActivity;
import com.ixletia.ui.view.photo.picker.ImageUriHelper;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import ui.widget.FrescoCircleView;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.ImageCompressor;
import utils.LogUtils2;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the layout is inflated once per fragment instance.
     */
    private View rootView;
    /**
     * Created lazily and shared by several onClick branches. Each reuse only resets the target
     * class, so extras put on it earlier, such as action_type, stay on it.
     */
    Intent intent;
    /**
     * Snapshot taken in initData and read by the fill, avatar and upload methods; most onClick
     * branches read UserManager again instead.
     */
    User user;
    ScrollView scrollView;
    FrescoCircleView headAvatar;
    LinearLayout readRecordLayout, studyExperienceLayout, statisticsLayout, pointLayout, awardLayout, historyMissionLayout,
            infoUpdateLayout, aboutUsLayout, settingLayout;
    TextView nameView, genderView, phoneView, emailView, departmentView;
    RelativeLayout changeHeadLayout, changePasswordLayout;
    TextView confirmButton;
    DialogHelper progressHelper;
    /**
     * Single-thread executor, created once in initData, so avatar uploads run one at a time off
     * the main thread; it is shut down in onDestroy.
     */
    Executor executor;
    /**
     * Static, so every instance of this fragment sees the same list; logout sets it to null, so
     * getOnLineTalks can return null afterwards until setOnLineTalks is called again.
     */
    private static List<OnLineTalkBean> onLineTalks = new ArrayList<>();
    public static List<OnLineTalkBean> getOnLineTalks() {
        return onLineTalks;
    }

    public static void setOnLineTalks(List<OnLineTalkBean> talks) {
        onLineTalks = talks;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view tree, so widget state
        // survives the fragment's view being recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_mine_new, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first because initViews reads the user it loads.
        initData();
        initViews();
    }

    private void initData() {
        user = UserManager.getInstance().getUser();
        // Rebuilt on every view creation so it always uses the current activity's fragment
        // manager.
        progressHelper = new DialogHelper(getActivity().getSupportFragmentManager());
        // Guarded so a second onViewCreated keeps the existing thread instead of leaking a new
        // one.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        IntentFilter intentFilter = new IntentFilter("NOTICE_UPDATE_USER_INFO");
        // Unregistering first keeps the receiver registered once even when onViewCreated runs
        // again; a double registration would reload the avatar twice per broadcast.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, intentFilter);

    }

    private void initViews() {
        readRecordLayout = (LinearLayout)rootView.findViewById(R.id.ll_read_record);
        studyExperienceLayout = (LinearLayout)rootView.findViewById(R.id.ll_study_experience);
        statisticsLayout = (LinearLayout)rootView.findViewById(R.id.ll_statistics);
        pointLayout = (LinearLayout)rootView.findViewById(R.id.ll_point);
        awardLayout = (LinearLayout)rootView.findViewById(R.id.ll_award);
        historyMissionLayout = (LinearLayout)rootView.findViewById(R.id.ll_history_mission);
        infoUpdateLayout = (LinearLayout)rootView.findViewById(R.id.ll_info_update);
        aboutUsLayout = (LinearLayout)rootView.findViewById(R.id.ll_about_us);
        settingLayout = (LinearLayout)rootView.findViewById(R.id.ll_setting);
        scrollView = (ScrollView)rootView.findViewById(R.id.mine_scrollview) ;
        headAvatar = (FrescoCircleView) rootView.findViewById(R.id.iv_head);
        nameView = (TextView)rootView.findViewById(R.id.tv_name);
        genderView = (TextView)rootView.findViewById(R.id.tv_user_gender);
        phoneView = (TextView)rootView.findViewById(R.id.user_phone);
        emailView = (TextView)rootView.findViewById(R.id.user_email);
        changeHeadLayout = (RelativeLayout) rootView.findViewById(R.id.ll_change_head);
        changePasswordLayout = (RelativeLayout)rootView.findViewById(R.id.ll_change_password);
        confirmButton = (TextView)rootView.findViewById(R.id.btn_confirm);
        departmentView = (TextView)rootView.findViewById(R.id.label_department);
        TextView businessView = (TextView)rootView.findViewById(R.id.label_business);




        // The avatar and logout button are wired before the null check below, so they respond even
        // when no user is loaded.
        headAvatar.setOnClickListener(MineFragment.this);
        confirmButton.setOnClickListener(MineFragment.this);

        // With no user, the method returns here and none of the menu rows get a click listener.
        if(user == null)
            return;
        fillUserInfo();
        // An empty group name is passed as "", which makes setInfoRow hide both the text and the
        // department label row.
        if(!TextUtils.isEmpty(user.getGroupName())) {
            setInfoRow("部门", user.getGroupName(), departmentView);
        }
        else{
            setInfoRow("部门","",departmentView);
        }

        // Same rule as the department row, except that setInfoRow hides only the text view for
        // this row, not a surrounding label.
        if(!TextUtils.isEmpty(user.getTitleInPartyBranchName())) {
            setInfoRow("职务", user.getTitleInPartyBranchName(), businessView);
        }
        else{
            setInfoRow("职务","",businessView);
        }

        readRecordLayout.setOnClickListener(this);
        studyExperienceLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        pointLayout.setOnClickListener(this);
        awardLayout.setOnClickListener(this);
        historyMissionLayout.setOnClickListener(this);
        infoUpdateLayout.setOnClickListener(this);
        changeHeadLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every target registered in initViews has a case
        // here.
        switch (v.getId())
        {
            case R.id.btn_confirm:
                // Two-button confirmation; only the positive button logs out.
                final EditDialogFragment dialog = EditDialogFragment
                        .newInstance("提示", "确认退出党员小书包?", "取消", "确定");
                dialog.setActionListener(new ConfirmDialogListener() {
                    @Override
                    public void onNegative(DialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();

                    }

                    @Override
                    public void onPositive(DialogFragment dialog) {
                        Map<String, Object> m = new HashMap<>();
                        // Falls back to an empty uid when no user is loaded, so the analytics
                        // event is still sent.
                        m.put("uid", (UserManager.getInstance().getUser()==null?"":UserManager.getInstance().getUser().getUid()));
                        Analytics.trackEvent(BaseApplication.getInstance(), "exit_login", m);


                        // Clears the static talk list before logout so the next account does not
                        // see the old one.
                        MineFragment.setOnLineTalks(null);
                        UserManager.getInstance().logout();

                        Intent intent = new Intent();
                        intent.setClass(rootView.getContext(), SplashActivity.class);
                        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back
                        // cannot return to this screen after logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        rootView.getContext().startActivity(intent);
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "tag_dialog");

                break;
            // Tapping the avatar and the change-head row both open the same info editor.
            case R.id.iv_head:
            case R.id.ll_change_head:
                InfoEditAct.start(v.getContext());
                break;
            case R.id.ll_about_us:
                OnLineTalkAct.start(v.getContext());
                break;
            case R.id.ll_award: {
                // login states 1 and 5 count as signed in
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                    return;
                }
                Map<String, Object> m = new HashMap<>();
                m.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "record_exchange", m);


                User user = UserManager.getInstance().getUser();
                // The exchange page opens only when both uid and company are non-empty; otherwise
                // the click does nothing beyond the analytics event.
                if (user != null && !TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getCompany())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_share", false);
                    // Fills the company placeholder first, then the uid placeholder, in the
                    // configured URL template.
                    String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("get_integral_exchange_record_url"), "company", user.getCompany());
                    url = UrlPlaceHolderBuilder.build(url, "uid", user.getUid());
                    intent.putExtra("action_url", url);
                    startActivity(intent);
                }
                break;
            }
            case R.id.ll_change_password:
                Map<String, Object> passwordMap = new HashMap<>();
                passwordMap.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(BaseApplication.getInstance(), "change_password", passwordMap);

                if(intent == null)
                    intent = new Intent();
                // action_type 1 is passed to the SMS confirmation screen through the shared
                // intent.
                intent.putExtra("action_type", 1);
                intent.setClass(rootView.getContext(), SmsConfirmActivity.class);
                // Request code 0 is not matched in onActivityResult and falls through to super.
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_history_mission:
            {
                // Same sign-in check as the award row; if it fails, the login screen opens and the
                // rest of the click is skipped.
                if(UserManager.getInstance().getLoginState()!=1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                    return;
                }
                Map<String, Object> m = new HashMap<>();
                m.put("uid",UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "historical_task", m);
                if(intent == null)
                    intent = new Intent();
                intent.setClass(getActivity(), HistoryMissionActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.ll_info_update:
                InfoEditAct.start(v.getContext());

                break;

            case R.id.ll_point: {
                if(UserManager.getInstance().getLoginState()!=1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                    return;
                }
                Map<String, Object> m = new HashMap<>();
                // Unlike the neighbouring rows, the uid lookup here is null-checked.
                m.put("uid",(UserManager.getInstance().getUser()==null?"":UserManager.getInstance().getUser().getUid()));
                Analytics.trackEvent(getActivity(), "integral_management", m);

                if(intent == null)
                    intent = new Intent();
                intent.setClass(getActivity(), PointWebActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.ll_read_record:
            {
                if(UserManager.getInstance().getLoginState()!=1 && UserManager.getInstance().getLoginState() != 5) {
                gotoLogin();
                return;
                }
                Map<String, Object> m = new HashMap<>();
                m.put("uid",UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "reading_history", m);
                if(intent == null)
                    intent = new Intent();
                intent.setClass(getActivity(), ReadRecordActivity.class);
                startActivityForResult(intent, 0);
                break;

            }
            case R.id.ll_setting:
            {
                // The settings row has no sign-in check and reads the uid null-safely, so it works
                // while logged out.
                Map<String, Object> m = new HashMap<>();
                m.put("uid",UserManager.getInstance().getUser()==null?"":UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "set", m);

                if(intent == null)
                    intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 0);
            }
                break;
            case R.id.ll_statistics:
            {
                if(UserManager.getInstance().getLoginState()!=1 && UserManager.getInstance().getLoginState() != 5) {
                gotoLogin();
                return;
                }
                Map<String, Object> m = new HashMap<>();
                m.put("uid",UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "study_statistics", m);


                if(intent == null)
                    intent = new Intent();
                intent.setClass(getActivity(), StatisticsWebActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.ll_study_experience:
            {
                if(UserManager.getInstance().getLoginState()!=1 && UserManager.getInstance().getLoginState() != 5) {
                gotoLogin();
                return;
                }
                Map<String, Object> m = new HashMap<>();
                m.put("uid",UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "study_heart", m);

                if(intent == null)
                    intent = new Intent();
                intent.setClass(getActivity(), ExperienceActivity.class);
                startActivityForResult(intent, 0);
                break;

            }
        }
    }

    private void gotoLogin() {
        // Uses request code 0, which onActivityResult passes to super, so returning from login
        // triggers nothing here.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
    }

    /**
     * Both files are built lazily from the image directory and the loaded user's uid, then cached,
     * so the path stays fixed for this instance.
     */
    private File tempFile;
    private File avatarFile;

    /**
     * For uid 42, for example, this gives imageDir/42.jpg. Creating the parent directories ensures
     * the crop activity can write there. It needs a loaded user.
     */
    private File getAvatarFile() {
        if (avatarFile == null) {
            avatarFile = new File(AppDirectories.getInstance().getImageDir(), user.getUid() + ".jpg");
            avatarFile.getParentFile().mkdirs();
        }

        return avatarFile;
    }

    /**
     * Same naming as the avatar file with a .tmp suffix; for uid 42 this gives imageDir/42.tmp.
     */
    private File getTempFile() {
        if (tempFile == null) {
            tempFile = new File(AppDirectories.getInstance().getImageDir(), user.getUid() + ".tmp");
            tempFile.getParentFile().mkdirs();
        }

        return tempFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 17, 18 and 19 form the avatar flow; any other code goes to super.
        switch (requestCode) {
            // photo written to the temp file
            case 17:

                if (resultCode == Activity.RESULT_OK) {
                    // The image is compressed before cropping, and the path returned by the
                    // compressor, not the temp path, is the one cropped.
                    String path = getTempFile().getAbsolutePath();
                    path = ImageCompressor.compressImageDefault(path);
                    cropImage(path);
                }
                break;
            // cropped avatar ready
            case 18:
                // By now the crop activity has written the avatar file, so the upload reads that
                // file.
                if (resultCode == Activity.RESULT_OK) {
                    uploadAvatar();
                }
                break;
            // picked image
            case 19:
                // This branch ignores resultCode and acts only when the returned intent carries a
                // URI.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        handlePickedUri(uri);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Resolves a picked URI to a file path for cropping. It first asks the content resolver for
     * the _data column. If no cursor comes back, it treats the URI's path as a file path. Either
     * way, a missing result shows a toast and stops.
     */
    private void handlePickedUri(Uri uri) {
        Cursor cursor = rootView.getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_data");
            // Reads only the first row, and only when the _data column exists; otherwise the path
            // stays null.
            String imagePath = (columnIndex >= 0 && cursor.moveToFirst()) ? cursor.getString(columnIndex) : null;
            // The cursor is closed before the null check so the early return does not leave it
            // open.
            cursor.close();
            // The literal text "null" is rejected too, the same as a real null.
            if (imagePath == null || imagePath.equals("null")) {
                CommonUtil.showToast(rootView.getContext(), R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
                return;
            }
            cropImage(imagePath);
        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                CommonUtil.showToast(rootView.getContext(), R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
                return;
            }
            cropImage(file.getAbsolutePath());
        }

    }

    /**
     * Launches the system crop activity with request code 18, which triggers the upload when it
     * returns.
     */
    private void cropImage(String srcPath) {
        Uri srcUri = null;
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24, handing a file URI to another app throws FileUriExposedException. The
        // source file is therefore wrapped in a FileProvider content URI under the package name
        // plus ".provider", and read permission is granted on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File srcFile = new File(srcPath);
            srcUri = FileProvider.getUriForFile(rootView.getContext(),
                    getActivity().getPackageName() + ".provider", srcFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            srcUri = Uri.fromFile(new File(srcPath));
        }
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to 200 by 200 pixels, written as JPEG to the avatar file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getAvatarFile()));
        // return-data false keeps the bitmap out of the result intent; the file is read instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 18);
    }

    /**
     * Uploads the cropped avatar file to the configured URL with the uid filled in. The task runs
     * on the fragment's single-thread executor with the parameter "image". Its callbacks show and
     * hide the loading dialog, and the success callback refreshes the stored user.
     */
    private void uploadAvatar() {
        String url =  UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("upload_avatar_url")
        ,"uid",user.getUid());
        final FileUploadTask task = new FileUploadTask(getAvatarFile().getAbsolutePath(), url);
        task.setProgressListener(new UploadCallback() {
            @Override
            public void onStart() {
                // The loading dialog is given the task, tying the dialog to this upload.
                progressHelper.showLoading(null, task, getString(R.string.main_person_uploading_photo));
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onFailure() {
                progressHelper.dismissLoading();
                // The listener is cleared after failure so later callbacks from this task do
                // nothing.
                task.setProgressListener(null);
            }

            @Override
            public void onSuccess() {
                progressHelper.dismissLoading();
                // Builds the URI that now identifies the new avatar file.
                Uri newUri = ImageUriHelper.getUriForFile(getActivity(), getAvatarFile());
                try {
                    // Evicts both the old image URI and the new one from Fresco's cache so the
                    // view reloads rather than showing a cached picture. Uri.parse throws on a
                    // null image, for example, which the catch swallows.
                    ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(Uri.parse(user.getImage()));
                    ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(newUri);
                }
                catch (Exception e){
                    // a failed cache eviction is ignored
                }
                // The new URI is saved on the user and in the database before the view reloads
                // from it.
                user.setImage(newUri.toString());
                (new UserOpenHelper()).update(user);
                headAvatar.loadImage(user.getImage(), null);
                CommonUtil.showToast(rootView.getContext(), R.string.main_person_upload_photo_success, 1000);
                task.setProgressListener(null);
                // Tells registered receivers, including this fragment's own, that user info
                // changed.
                Intent intent = new Intent();
                intent.setAction("NOTICE_UPDATE_USER_INFO");
                LocalBroadcastManager.getInstance(rootView.getContext()).sendBroadcast(intent);
            }
        });
        task.executeOnExecutor(executor, new String[]{"image"});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is typed as Executor, so it is checked first. shutdown lets a queued upload
        // finish but accepts no new ones.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        // Closes any loading dialog still showing so it does not outlive the fragment.
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }
        if (userInfoReceiver != null) {
            // Matches the registration in initData.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
        }
    }

    /**
     * A non-empty value is shown and made visible. An empty one hides the text view, and for the
     * department row it also hides the ll_label_department container.
     */
    private void setInfoRow(String title, String des, TextView txtView) {
        if (!TextUtils.isEmpty(des)) {
            txtView.setText(des);
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
            if (txtView == departmentView) {
                rootView.findViewById(R.id.ll_label_department).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from the loaded user. Gender 0 shows the female text and icon, 1 shows the
     * male ones, and any other value or null hides the gender view. Phone and email fall back to
     * the account when it passes the matching validity check.
     */
    private void fillUserInfo() {

        if(!TextUtils.isEmpty(user.getName())) {
            nameView.setText(user.getName());
        }else{
            nameView.setText("");
        }
        loadAvatar();
        if(user.getGender() != null) {
            if (user.getGender() == 0) {
                genderView.setText(rootView.getContext().getString(R.string.main_person_sex_female));
                Drawable drawableCompat1 = rootView.getContext().getResources().getDrawable(R.drawable.icon_new_mine_sex_female);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic minimum size first.
                drawableCompat1.setBounds(0, 0, drawableCompat1.getMinimumWidth(), drawableCompat1.getMinimumHeight());
                genderView.setCompoundDrawables(drawableCompat1,null,null,null);
            }
            else if(user.getGender() == 1){
                genderView.setText(rootView.getContext().getString(R.string.main_person_sex_male));
                Drawable drawableCompat2 = rootView.getContext().getResources().getDrawable(R.drawable.icon_new_mine_sex_male);
                drawableCompat2.setBounds(0, 0, drawableCompat2.getMinimumWidth(), drawableCompat2.getMinimumHeight());
                genderView.setCompoundDrawables(drawableCompat2,null,null,null);
            }
            else{
                genderView.setText("");
                genderView.setVisibility(View.GONE);
            }
        }else{
            genderView.setVisibility(View.GONE);
        }

        String account = user.getAccount();
        if(!TextUtils.isEmpty(user.getPhone())){
            phoneView.setText(user.getPhone());
        }else if(!TextUtils.isEmpty(account) && CommonUtil.isPhoneValid(account)){
            phoneView.setText(account);
        }else{
            phoneView.setText("");
        }

        if(!TextUtils.isEmpty(user.getEmail())){
            emailView.setText(user.getEmail());
        }else if(!TextUtils.isEmpty(account) && CommonUtil.isEmailValid(account)){
            emailView.setText(account);
        }else{
            // Unlike the phone row, a missing email hides the view.
            emailView.setText("");
            emailView.setVisibility(View.GONE);
        }
    }

    public void scrollToTop(){
        // Does nothing until initViews has bound the scroll view.
        if(scrollView !=null)
            scrollView.smoothScrollTo(0,0);
    }

    /**
     * On NOTICE_UPDATE_USER_INFO, reloads the avatar only when the login state is 1 or 5 and
     * UserManager has a user. loadAvatar still reads the fragment's own user field.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("NOTICE_UPDATE_USER_INFO")) {
                    LogUtils2.log("noticeReceiver", "更新用户信息");
                    if ((UserManager.getInstance().getLoginState() == 1
                            || UserManager.getInstance().getLoginState() == 5)
                            && UserManager.getInstance().getUser() != null) {
                        loadAvatar();
                    }

                }
            }
        }
    };

    /**
     * If the user's image contains "http", it is loaded directly with Glide. Otherwise the app
     * logs in again with the stored personalization credentials and loads the image from the
     * returned user data. Both paths center-crop the image, show a circular drawable and fall back
     * to the default header icon on error.
     */
    private void loadAvatar(){
        if(!TextUtils.isEmpty(user.getImage()) && user.getImage().contains("http")) {

            Glide.with(rootView.getContext())
                    .load(user.getImage())//图片的地址
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.icon_new_my_header)
                    .into(new BitmapImageViewTarget(headAvatar) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            // Replaces Glide's default bitmap assignment with a circular rounded
                            // drawable.
                            RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(rootView.getContext().getResources(), bitmap);
                            rbd.setCircular(true);

                            headAvatar.setImageDrawable(rbd);
                        }
                    });
        }
        else{
            UserManager.requestLogin(UserPreferences.getPersonalizationUser(rootView.getContext(), ""),
                    UserPreferences.getPersonalizationPwd(rootView.getContext(), ""),
                    new NetworkListener.JsonListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // A missing code reads as -1, which counts as failure, so nothing
                                // is saved or loaded.
                                if (jsonObject.optInt("code", -1) == 0) {
                                    UserManager.getInstance().saveLoginUser(UserPreferences.getPersonalizationUser(rootView.getContext(), ""),
                                            UserPreferences.getPersonalizationPwd(rootView.getContext(), ""),
                                            jsonObject.optString("data"));

                                    // This local user shadows the field; the fragment's user field
                                    // is not updated from the login response.
                                    User user = VolleyManager.sGson.fromJson(jsonObject.optString("data"), User.class);
                                    if(user != null && !TextUtils.isEmpty(user.getImage()) && user.getImage().contains("http")) {

                                        Glide.with(rootView.getContext())
                                                .load(user.getImage())//图片的地址
                                                .asBitmap()
                                                .centerCrop()
                                                .error(R.drawable.icon_new_my_header)
                                                .into(new BitmapImageViewTarget(headAvatar) {
                                                    @Override
                                                    protected void setResource(Bitmap bitmap) {
                                                        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(rootView.getContext().getResources(), bitmap);
                                                        rbd.setCircular(true);

                                                        headAvatar.setImageDrawable(rbd);
                                                    }
                                                });
                                    }
                                }

                            } catch (Exception e) {
                                // Errors while parsing or loading are only printed, so the avatar
                                // keeps whatever it showed before.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(NetworkError networkError) {

                        }
                    });
        }
    }
}
