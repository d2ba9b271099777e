/*
 * Shows a document inside an embedded TbsReaderView. The URL and name from the launching intent
 * map to a local file path through AppDirectories. An existing file is opened at once; a missing
 * one is first downloaded there with FileDownloader behind a loading dialog. Both routes end in
 * openDocument, which rebuilds the same local path and asks the reader to open it by file
 * extension. onDestroy pauses any download and releases the reader, after which openDocument does
 * nothing.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;

public class OnlineReadDocumentAct extends BaseActivity implements View.OnClickListener, TbsReaderView.ReaderCallback {

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private TextView titleView;
    private ImageView backButton;
    private TbsReaderView readerView;
    DialogHelper loadingDialog;
    private com.liulishuo.filedownloader.BaseDownloadTask downloadTask;
    private int taskId;
    private String officeViewerPrefix = "https://view.officeapps.live.com/op/view.aspx?src=";
    private String googleViewerPrefix = "https://docs.google.com/viewer?url=";
    private String fileUrl = "";
    private String fileName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_online_read_document);
        initView();
    }

    /**
     * Reads "fileURL_" and "name" as written by start; the title keeps the fixed text when the
     * name is empty.
     */
    private void initView() {
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        fileUrl = getIntent().getStringExtra("fileURL_");
        fileName = getIntent().getStringExtra("name");

        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("在线预览");
        if (!TextUtils.isEmpty(fileName)) {
            titleView.setText(fileName);
        }
        backButton.setOnClickListener(this);

        // The reader is created in code and added to rl_root at full width and height.
        readerView = new TbsReaderView(this, this);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.rl_root);
        root.addView(readerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The existence check and the download target both use getDocFilePath with the same URL
        // and name, so a completed download is found as cached on the next visit. Any exception
        // here is only printed.
        try {
            File file = new File(AppDirectories.getInstance().getDocFilePath(fileUrl, fileName));
            if (file.exists() && file.isFile()) {
                openDocument(fileUrl);
            } else {
                downloadAndOpen(fileUrl, AppDirectories.getInstance().getDocFilePath(fileUrl, fileName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, String fileUrl, String fileName) {
        Intent intent = new Intent(context, OnlineReadDocumentAct.class);
        intent.putExtra("fileURL_", fileUrl);
        intent.putExtra("name", fileName);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    /**
     * Shows the loading dialog and starts the task, keeping the task in downloadTask for onDestroy
     * and its id in taskId.
     */
    private void downloadAndOpen(final String originUrl, final String localPath) {
        loadingDialog.showLoading("", "", null);
        downloadTask = createDownloadTask(originUrl, localPath);
        taskId = downloadTask.start();
    }

    private com.liulishuo.filedownloader.BaseDownloadTask createDownloadTask(String originUrl, String localPath) {
        // setCallbackProgressTimes(100) limits progress callbacks to at most 100 over the whole
        // download. Only error and completed do work here; the other overrides just call the base
        // listener.
        return com.liulishuo.filedownloader.FileDownloader.getImpl()
                .create(originUrl)
                .setPath(localPath)
                .setCallbackProgressTimes(100)
                .setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
                    @Override
                    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // On failure the dialog is closed and a download-error toast shows for
                        // 1000 ms; nothing is opened.
                        loadingDialog.dismissLoading();
                        CommonUtil.showToast(OnlineReadDocumentAct.this, R.string.main_mission_book_status_download_err, 1000);
                    }

                    @Override
                    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        super.blockComplete(task);
                    }

                    @Override
                    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        super.completed(task);
                        // Closes the loading dialog before opening the downloaded file at
                        // task.getUrl().
                        loadingDialog.dismissLoading();
                        openDocument(task.getUrl());
                    }

                    @Override
                    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing stops a running download. A completed callback that still arrives finds
        // readerView null, and openDocument skips the open.
        if (downloadTask != null) {
            downloadTask.pause();
        }
        if (readerView != null) {
            readerView.onStop();
            readerView.destroyDrawingCache();
            readerView = null;
        }
    }

    /**
     * Takes the remote URL, not a local path, and maps it with fileName through getDocFilePath.
     * External storage serves as the reader's temp directory, and the file opens only when preOpen
     * accepts the extension of fileName.
     */
    private void openDocument(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", AppDirectories.getInstance().getDocFilePath(filePath, fileName));
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        if (readerView != null && readerView.preOpen(getFileExtension(fileName), false)) {
            readerView.openFile(bundle);
        }
    }

    /**
     * Returns the text after the last dot: "report.pdf" gives "pdf", "a.tar.gz" gives "gz", and
     * "notes." gives an empty string. A name with no dot, or an empty name, also gives "".
     */
    private String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.d("print", "paramString---->null");
            return "";
        }
        Log.d("print", "paramString:" + name);
        int j = name.lastIndexOf('.');
        if (j <= -1) {
            Log.d("print", "i <= -1");
            return "";
        }
        String result = name.substring(j + 1);
        Log.d("print", "paramString.substring(i + 1)------>" + result);
        return result;
    }


}
