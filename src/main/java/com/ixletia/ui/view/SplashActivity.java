/*
 * Runs the launch screen. onCreate shows either a default image or a stored splash image,
 * depending on whether a saved login exists; it also attempts that login and starts
 * InitIntentService. On resume the user agreement must be accepted first; after that a two-second
 * fade-in runs, and its end starts the permission check. Once every permission is granted,
 * routeNext migrates an old database if there is one and then shows the guide pages, or enters
 * MainFrameActivity after a short delay if the guide is marked finished. The migrator, executor
 * and guide fragment are created lazily and reused, and mainFramePosted keeps the main screen from
 * being started twice.
 */
package com.ixletia.ui.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.db.BagMigrator;
import com.ixletia.db.helper.SplashInfoOpenHelper;
import com.ixletia.service.InitIntentService;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.DialogDismissListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.UserAgreementDialog;
import com.ixletia.ui.view.guide.GuidePagerFragment;
import com.ixletia.ui.view.main.MainFrameActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import greendao.robot.SplashInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.LoadingTask;
import utils.VersionUtils;

public class SplashActivity extends BaseActivity {

    SimpleDraweeView splashImage;
    /**
     * Stays null until the first fade-in starts; onPostResume reads null to mean the fade, and so
     * the permission check, has not begun.
     */
    private AlphaAnimation fadeAnimation = null;
    /**
     * Root view inflated in onCreate; the fade-in animates this whole view.
     */
    private View splashView = null;

    /**
     * Holds the current permission prompt; any older prompt found under the tag
     * AlertDialogFragment is dismissed before a new one is shown.
     */
    EditDialogFragment permissionDialog;
    /**
     * Created once and kept, so a later resume does not open a second agreement dialog while the
     * first is still up.
     */
    UserAgreementDialog agreementDialog;

    // 临时数据库管理器
    BagMigrator dbManager;
    /**
     * Raw LoadingTask; a previous task that is not yet cancelled is cancelled before migrateData
     * replaces it.
     */
    LoadingTask migrateTask;

    /**
     * Single-thread executor created on the first migration and shut down in onDestroy; it stays
     * null if no migration runs.
     */
    Executor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated view is kept in splashView so that startFadeIn can animate it.
        splashView = View.inflate(this, R.layout.page_splash, null);
        setContentView(splashView);
        // 引导页面默认图
        splashImage = (SimpleDraweeView) findViewById(R.id.draweeview_image);
        defaultImage = (ImageView) findViewById(R.id.default_iv);
        UserManager.getInstance().setLoginState(0);

        String last_user = UserPreferences.getLastUserId(this, null);
        String last_user_name = UserPreferences.getPersonalizationUser(this, null);
        String last_user_passwd = UserPreferences.getPersonalizationPwd(this, null);
        // The saved login is attempted only when all three stored values are non-empty. If any is
        // null or empty, only the default image is shown and no splash record is read.
        if (TextUtils.isEmpty(last_user) ||
                TextUtils.isEmpty(last_user_name) ||
                TextUtils.isEmpty(last_user_passwd)) {
            defaultImage.setVisibility(View.VISIBLE);
        } else {
            // Only the stored name and password are passed; last_user is checked but not passed
            // on. The stored splash image is loaded only on this path.
            UserManager.getInstance().loginWithPassword(last_user_name, last_user_passwd);
            loadSplashImage();
        }
        // On Android O and above the service is started with startForegroundService, which
        // requires it to call startForeground soon after; both branches send action_command 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, InitIntentService.class)
                    .putExtra("action_command", 1));
        } else {
            startService(new Intent(this, InitIntentService.class)
                    .putExtra("action_command", 1));
        }
    }

    /**
     * Shown when there is no saved login or no splash record, and hidden once a splash image URL
     * is found.
     */
    ImageView defaultImage;
    private void loadSplashImage() {
        // The current time is passed to queryLastByTime in seconds, not milliseconds.
        long time = System.currentTimeMillis() / 1000;
        SplashInfoOpenHelper helper = new SplashInfoOpenHelper();
        List<SplashInfo> result = helper.queryLastByTime(time);
        // Only the first record returned is used; a null or empty list shows the default image
        // instead.
        if (result != null && result.size() > 0) {
            SplashInfo splash = result.get(0);
            // A record that has no image leaves both views with the visibility they already had.
            if (splash != null && !TextUtils.isEmpty(splash.getImage())) {
                defaultImage.setVisibility(View.GONE);
                // The ResizeOptions ask the image pipeline to resize the decoded image toward 512
                // by 512 pixels.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(splash.getImage()))
                        .setResizeOptions(new ResizeOptions(512, 512))
                        .build();
                // Passing the current controller lets the builder reuse it instead of replacing
                // the view's controller outright.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(splashImage.getController())
                        .setImageRequest(request)
                        .build();
                splashImage.setController(controller);
            }
        } else {
            defaultImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the whole splash view from 30% to full opacity over 2000 ms, so the permission check
     * starts about two seconds after the fade begins.
     */
    private void startFadeIn() {
        fadeAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeAnimation.setDuration(2000);
        splashView.startAnimation(fadeAnimation);
        // The listener is attached after startAnimation, but it still receives onAnimationEnd
        // because the animation runs on later frames.
        fadeAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the fade acts; the permission check, and every routing step
                // after it, begins here.
                checkPermissions();
            }
        });
    }

    // 获取临时数据库管理器
    BagMigrator getDbManager() {
        // routeNext calls this on the main thread before migrateData, so the worker thread's call
        // later only reads the existing instance.
        if (dbManager == null) {
            dbManager = new BagMigrator(this);
        }
        return dbManager;
    }

    /**
     * Created on first use and reused; onKeyDown checks whether it is added to tell whether the
     * guide pages are showing.
     */
    private GuidePagerFragment guideFragment;
    /**
     * Set by the first enterMainFrame call and never cleared, so later calls from the back key or
     * the routing path return early.
     */
    private boolean mainFramePosted = false;


    /**
     * 显示引导页，或完成欢迎界面
     */
    private void routeNext() {
        // An old database is migrated first; the guide or main screen follows only after the
        // migration task finishes.
        if (getDbManager().hasOldDatabase()) {
            migrateData();

        } else {
            showGuideOrEnter();
        }
    }

    // 获取数据迁移用线程执行器
    private Executor getExecutor() {
        // With a single worker thread, migrations run one after another in the order they were
        // submitted.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * 数据迁移
     */
    private void migrateData() {
        // A previous task that is not already cancelled is cancelled with true before the field is
        // replaced, so the field only ever holds the newest task.
        if (migrateTask != null && !migrateTask.isCancelled()) {
            migrateTask.cancel(true);
            migrateTask = null;
        }
        migrateTask = new LoadingTask<Boolean>(getSupportFragmentManager(),
                true, false,
                getString(R.string.main_dlg_migrate_data),
                null) {
            @Override
            protected Boolean doInBackground(Object... arg0) {
                // migrate() is called from doInBackground, which runs through the single-thread
                // executor passed below.
                return getDbManager().migrate();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The Boolean result goes only to super; routing continues to the guide or the
                // main screen whether or not migrate() succeeded.
                super.onPostExecute(result);

                showGuideOrEnter();
            }
        };
        // doInBackground ignores the empty-string argument.
        migrateTask.executeOnExecutor(getExecutor(), "");
    }

    /**
     * 显示引导页
     * 若是已经看完引导页则直接进入主界面
     */
    private void showGuideOrEnter() {
        // Unless the guide-finished preference reads true, the guide pager replaces the content of
        // R.id.container.
        if (UserPreferences.getGuideSplshEnd(this, false)) {
            enterMainFrame();

        } else {
            if (guideFragment == null) {
                guideFragment = new GuidePagerFragment();
            }
            // The isAdded check stops a second routing pass from adding the same fragment again.
            if (!guideFragment.isAdded()) {
                // 添加引导页
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, guideFragment);
                // commitAllowingStateLoss lets the commit go through even after the activity's
                // state has been saved, which can happen when this runs from the migration
                // callback; such a commit may be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Does nothing when VersionUtils.isAtLeastM() is false. Request code 0 is the only code that
     * onRequestPermissionsResult handles.
     */
    public void requestPermissionsIfNeeded(String[] permissions) {
        if (VersionUtils.isAtLeastM()) {
            requestPermissions(permissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are ignored here.
        if (requestCode == 0) {
            boolean isAllGranted = true;
            ArrayList<String> neededPermissions = new ArrayList<>();

            // Example: if CAMERA and RECORD_AUDIO come back denied, neededPermissions holds just
            // those two and the dialog asks again for them alone. An empty grantResults array
            // leaves isAllGranted true, so routing goes on.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    neededPermissions.add(permissions[i]);
                }
            }
            if (isAllGranted) {
                routeNext();
            } else {
                showPermissionDialog(neededPermissions.toArray(new String[neededPermissions.size()]));
            }
        }
    }

    private void showPermissionDialog(String[] permissions) {
        final String[] permissionArray = permissions;

        // The lookup uses the same tag as show() below, so a prompt left over from an earlier
        // denial is found and dismissed and two prompts never stack.
        permissionDialog = (EditDialogFragment)
                getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (permissionDialog != null) {
            permissionDialog.dismissAllowingStateLoss();
        }

        permissionDialog = EditDialogFragment.newInstance(
                getString(R.string.main_permission_dlg_title),
                getString(R.string.main_permission_request_all),
                getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_allow));
        // Not cancelable, so back and outside touches leave it open; the user has to allow or
        // decline.
        permissionDialog.setCancelable(false);
        permissionDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                // Cancel and decline both finish the splash screen, so the launch ends without
                // routing on.
                finish();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                // Only the permissions that are still missing are requested again, and the answer
                // comes back in onRequestPermissionsResult.
                requestPermissionsIfNeeded(permissionArray);
                dialog.dismissAllowingStateLoss();
            }
        });
        permissionDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Reached when the fade-in ends. All five runtime permissions must be granted before routing;
     * when isAtLeastM() is false, nothing is checked and routing starts at once.
     */
    public void checkPermissions() {
        if (VersionUtils.isAtLeastM()) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,};

            boolean isAllGranted = true;
            ArrayList<String> neededPermissions = new ArrayList<String>();

            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    neededPermissions.add(permissions[i]);
                }
            }

            if (isAllGranted) {
                routeNext();
            } else {
                showPermissionDialog(neededPermissions.toArray(new String[neededPermissions.size()]));
            }
        } else {
            routeNext();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Until the agreement preference is true, the agreement dialog is shown, and the fade-in
        // starts only from its confirm listener.
        if (!UserPreferences.getUserAgreement(this)) {
            if (agreementDialog == null) {
                agreementDialog = new UserAgreementDialog(this);
                agreementDialog.setCancelable(false);
                agreementDialog.setConfirmListener(new DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The agreement is stored before the fade starts, so the next resume takes
                        // the else branch and, because fadeAnimation is then set, does not fade
                        // again.
                        UserPreferences.setUserAgreement(SplashActivity.this, true);
                        startFadeIn();
                    }
                });
                agreementDialog.show();
            }
        } else if (fadeAnimation == null) {
            // Once agreed, the first resume starts the fade-in and, with it, the permission check.
            startFadeIn();
        }
    }

    /**
     * 进入主页面
     */
    private void enterMainFrame() {
        // Guards against double entry, because both the back key and the routing path can reach
        // this method.
        if (mainFramePosted) {
            return;
        }
        mainFramePosted = true;
        // 延迟进入主界面
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Every activity tracked by ActivityStack is finished before the main screen
                // starts.
                ActivityStack.finishAllActivities();
                // The launching intent is reused with only its target class changed, so its
                // action, data and extras reach MainFrameActivity.
                Intent intent = getIntent();
                intent.setClass(getApplicationContext(), MainFrameActivity.class);
                startActivity(intent);
                // The same slide_in_left animation is used for both the entering and the exiting
                // screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left);
            }
        }, 500);
    }

    /**
     * 处理退出（避免立即退出）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the guide is showing skips the rest of the guide and enters the main screen;
        // back at any other time falls through to the default handling.
        if ((guideFragment != null) && (guideFragment.isAdded())) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                enterMainFrame();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // instanceof is false for null, so nothing is shut down when no migration ran. shutdown
        // lets a queued migration finish but accepts no new work.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }
}
