/*
 * Runs an app update described by a VersionCheckInfo. It either shows the update dialog right
 * away, or downloads the APK in the background and shows the dialog once a verified file is on
 * disk. Level 1 always takes the foreground path, cannot be dismissed, and finishes the activity
 * after launching the installer. A downloaded file counts as ready only when its MD5 matches
 * versionInfo.md5. The dialog reads versionInfo and calls cancel, so the manager and the dialog
 * reference each other.
 */
package com.ixletia.session;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.bean.VersionCheckInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;

import utils.AppDirectories;
import utils.CommonUtil;

public class AppUpdateManager {
    private final BaseActivity activity;

    public VersionCheckInfo versionInfo;
    AppUpdateDialog dialog;
    private final String dialogTag = "AppUpdateFragmentDialog";
    boolean downloadInBackground = false;

    /**
     * Stays -1 until download() creates a task; cancel and installIfReady use whatever id is
     * stored here.
     */
    private int taskId = -1;
    BaseDownloadTask downloadTask;

    public AppUpdateManager(BaseActivity activity, VersionCheckInfo versionInfo, boolean downloadInBackground) {
        this.versionInfo = versionInfo;

        // Fills an empty tip with a default string chosen by level, so the dialog has text to
        // show.
        if (TextUtils.isEmpty(this.versionInfo.tip)) {
            if (this.versionInfo.level == 1) {
                this.versionInfo.tip = activity.getString(R.string.main_update_info_force_default);
            } else {
                this.versionInfo.tip = activity.getString(R.string.main_update_info_default);
            }
        }

        this.activity = activity;

        // Background download is allowed only when it is requested and the level is not 1. For
        // example, level 2 with true downloads in the background, while level 1 with true shows
        // the dialog.
        if (this.versionInfo.level == 1 || !downloadInBackground) {
            this.downloadInBackground = false;
        } else {
            this.downloadInBackground = true;
        }
    }

    public void release() {
    }

    public void start() {
        if (downloadInBackground) {
            download();
        } else {
            showDialog();
        }
    }

    /**
     * getStatus reports the downloader's recorded state for this task id and file path, and
     * checkLocalFile uses it to decide whether a mismatching file may be deleted. A verified file
     * goes straight to the dialog. Otherwise the task is paused and restarted only on Wi-Fi, so
     * without Wi-Fi nothing is downloaded.
     */
    private void download() {
        downloadTask = createDownloadTask(versionInfo.url, AppDirectories.getInstance().getApkFile(versionInfo.url).getAbsolutePath());
        taskId = downloadTask.getId();
        int previousProgress = FileDownloader.getImpl().getStatus(taskId, AppDirectories.getInstance().getApkFile(versionInfo.url).getAbsolutePath());
        if (checkLocalFile(previousProgress)) {
            showDialog();
        } else {
            FileDownloader.getImpl().pause(taskId);
            if (CommonUtil.isWifiConnected(activity.getApplicationContext())) {
                taskId = downloadTask.start();
            }
        }
    }

    public void showDialog() {
        if (activity != null && !activity.isFinishing()) {
            // Reuses a dialog already attached under the tag, so a repeated call rebinds that
            // dialog instead of creating a second one.
            dialog = (AppUpdateDialog) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
            if (dialog == null) {
                dialog = new AppUpdateDialog();
            }

            dialog.setManager(this);
            if (versionInfo.level == 1) {
                dialog.setCancelable(false);
            } else {
                dialog.setCancelable(true);
            }

            // show can throw, for instance after the activity has saved its state; the error is
            // only printed.
            try {
                dialog.show(activity.getSupportFragmentManager(), dialogTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        FileDownloader.getImpl().pause(taskId);
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Returns true only for a regular file whose MD5 equals a non-empty versionInfo.md5. A missing
     * file gets its parent directories created. A mismatching file is deleted only when the status
     * is completed, so a file with any other status stays in place. A directory at that path
     * yields false and is left untouched.
     */
    public boolean checkLocalFile(int previousProgress) {
        File file = AppDirectories.getInstance().getApkFile(versionInfo.url);
        boolean exists = file.exists();
        boolean b = false;
        if (!exists) {
            file.getParentFile().mkdirs();
        } else if (file.isFile()) {
            String localFileMd5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(file);
            if (!TextUtils.isEmpty(versionInfo.md5) && localFileMd5.equals(versionInfo.md5)) {
                b = true;
            } else {
                if (isAlreadyDownloaded(previousProgress)) {
                    file.delete();
                }
            }
        }
        return b;
    }


    public void installApk(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(path);
            Uri apkUri =
                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivityForResult(install, 1000);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, 1000);
        }
        if (versionInfo.level == 1) {
            activity.finish();
        }
    }

    private BaseDownloadTask createDownloadTask(String url, String path) {
        // setCallbackProgressTimes(100) limits progress callbacks to about 100 for the whole
        // download.
        return FileDownloader.getImpl().create(url).setPath(path).setCallbackProgressTimes(100).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                if (totalBytes > 0) {
                    if (dialog != null && dialog.isVisible()) {
                        // Multiplying by 100L first makes the product a long, so it cannot
                        // overflow int; 5,000,000 of 20,000,000 bytes gives 25.
                        dialog.setProgress((int) (soFarBytes * 100L / totalBytes));
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                showToast(activity.getString(R.string.main_tips_download_book_err));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                super.blockComplete(task);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // task.getStatus() is completed here, so checkLocalFile also deletes a file that
                // fails the MD5 check.
                if (checkLocalFile(task.getStatus())) {
                    if (dialog != null && dialog.isAdded()) {
                        dialog.dismissAllowingStateLoss();
                    }
                    // In background mode the verified file is left for the next download() call,
                    // which finds it and shows the dialog; the installer starts here only in
                    // foreground mode.
                    if (!downloadInBackground) {
                        showToast(activity.getString(R.string.main_tips_download_book_complete));
                        installApk(downloadTask.getPath());
                    }
                } else {
                    showToast(activity.getString(R.string.main_tips_download_book_err));
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
                showToast(activity.getString(R.string.main_tips_download_book_err));
            }
        });
    }

    private void showToast(String message) {
        if (activity != null) {
            CommonUtil.showToast(activity.getApplicationContext(), message, 1000);
        }
    }

    public void installIfReady() {
        // Acts only at level 1: if the verified APK is already on disk, the dialog is closed and
        // the installer is launched.
        if (versionInfo.level == 1) {
            int previousProgress = FileDownloader.getImpl().getStatus(taskId, AppDirectories.getInstance().getApkFile(versionInfo.url).getAbsolutePath());
            if (checkLocalFile(previousProgress)) {
                if (dialog != null && dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
                installApk(AppDirectories.getInstance().getApkFile(versionInfo.url).getAbsolutePath());
            }
        }
    }

    public boolean isAlreadyDownloaded(int previousProgress) {
        return previousProgress == FileDownloadStatus.completed;
    }

}
