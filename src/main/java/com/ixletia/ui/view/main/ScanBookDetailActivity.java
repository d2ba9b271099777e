/*
 * Shows one scanned book passed in the intent, and lets the user download its file and then open
 * it in the reader. initViews fills the text rows and cover, then picks the button's starting mode
 * by checking any local file against the book's MD5. A button tap starts a FileDownloader task
 * whose listener forwards each event to a DownloadCallback, which moves the button through its
 * modes: 0 download, 1 downloading, 2 error, 3 paused, 4 read. On completion the book is saved to
 * ScanBookDao and a success report is sent. onDestroy cancels that report, pauses the task and
 * releases the reader.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.BookObj;
import com.ixletia.db.sqlitehelper.ScanBookDao;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import analytics.StatisticsHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

import ui.widget.DownloadButton;
import ui.widget.FrescoImageLoader;
import ui.widget.ProcessView;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;

public class ScanBookDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Book read from the intent extra; when it is absent, initViews finishes the activity instead
     * of filling the views.
     */
    private BookObj book;
    DownloadButton downloadButton;
    ProcessView progressView;
    /**
     * Created lazily by getBookDbHelper; go through that method, because this field stays null
     * until the first call.
     */
    ScanBookDao bookDbHelper;
    ImageView leftButton, rightButton;
    TextView titleView, nameView, authorView, publisherView, publishTimeView;
    SimpleDraweeView coverView;
    TextView summaryView, chapterView;
    /**
     * Created on the first read tap by getReaderHelper; onDestroy releases it and sets it back to
     * null.
     */
    FBReaderHelper readerHelper;
    /**
     * The success report in flight. reportDownloadSuccess cancels any earlier one before replacing
     * it, and onDestroy cancels it too.
     */
    Network.Cancelable request;
    BaseDownloadTask downloadTask;
    /**
     * Source read from the intent, -1 when the extra is missing; it is only passed through to the
     * statistics calls.
     */
    int bookSource = -1;
    /**
     * Target path from AppDirectories. It is set only when the book has a file URL, and
     * startDownload writes there.
     */
    File bookFile;
    /**
     * Id returned by the current task's start(); -1 means no task has been started in this
     * activity.
     */
    private int downloadId = -1;
    final String loadLimitTag = "load_limit";

    DialogHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_book_detail);
        loadArguments();
        initViews();
    }

    private void loadArguments() {
        book = (BookObj) getIntent().getSerializableExtra("action_book_info");
        bookSource = getIntent().getIntExtra("action_book_source", -1);
        loadingHelper = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        publisherView = (TextView) findViewById(R.id.tv_publisher);
        publishTimeView = (TextView) findViewById(R.id.tv_publishtime);
        coverView = (SimpleDraweeView) findViewById(R.id.draweeview_image);
        summaryView = (TextView) findViewById(R.id.tv_summary);
        chapterView = (TextView) findViewById(R.id.tv_chapter);
        downloadButton = (DownloadButton) findViewById(R.id.btn_book_state);
        progressView = (ProcessView) findViewById(R.id.view_progress);
        // The bar stays hidden until startDownload shows it, and showCompleted hides it again.
        progressView.setVisibility(View.GONE);

        titleView.setText(R.string.main_book_detail_title);
        rightButton.setImageResource(R.drawable.ic_title_share);
        rightButton.setVisibility(View.GONE);
        chapterView.setVisibility(View.GONE);

        if (book != null) {
            // The author, publisher and publish-time rows below are made visible in both branches:
            // formatted with the value when it is present, otherwise with a fixed no-value string.
            nameView.setText(book.getName());
            //作者
            if(!TextUtils.isEmpty(book.getAuthor())){
                authorView.setText(getString(R.string.main_book_detail_format_author, book.getAuthor()));
                authorView.setVisibility(View.VISIBLE);
            }else {
                authorView.setText(R.string.main_book_detail_format_no_author);
                authorView.setVisibility(View.VISIBLE);
            }
            //出版者
            if(!TextUtils.isEmpty(book.getPublisher())){
                publisherView.setText(getString(R.string.main_book_detail_format_publisher, book.getPublisher()));
                publisherView.setVisibility(View.VISIBLE);
            }else {
                publisherView.setText(R.string.main_book_detail_format_no_publisher);
                publisherView.setVisibility(View.VISIBLE);
            }
            //出版时间
            if(!TextUtils.isEmpty(book.getPublishTime())) {
                publishTimeView.setText(getString(R.string.main_book_detail_format_publish_time, book.getPublishTime()));
                publishTimeView.setVisibility(View.VISIBLE);
            }else{
                publishTimeView.setText(R.string.main_book_detail_format_no_publish_time);
                publishTimeView.setVisibility(View.VISIBLE);
            }

            // Unlike the three rows above, the summary row is hidden when the instruction text is
            // empty.
            String summary = book.getInstruction();
            if (!TextUtils.isEmpty(summary)){
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
            }else {
                summaryView.setVisibility(View.GONE);
            }

            FrescoImageLoader.loadImage(book.getCoverImage(), coverView);

            // Without a file URL the button mode is not touched here and bookFile is not set.
            if (!TextUtils.isEmpty(book.getFile())) {
                boolean isExists = false;
                // Local path for this book; what is found there decides whether a download is
                // offered.
                bookFile = new File(AppDirectories.getInstance().getScanBookFilePath(book));
                if (!bookFile.exists()) {
                    // Parent folders are created now so that the later download can write to
                    // bookFile's path.
                    bookFile.getParentFile().mkdirs();//建立上级文件夹
                    isExists = false;
                } else if (bookFile.isFile()) {
                    String md5 =  EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(bookFile);
                    if (!TextUtils.isEmpty(book.getMd5()) && md5.equals(book.getMd5())) {
                        isExists = true;
                    } else {
                        isExists = false;
                    }
                }
                if (isExists) {//不需要再更新
                    // onClick treats mode 4 as read, so a verified file opens at once without
                    // downloading.
                    downloadButton.setMode(4);
                    downloadButton.setText(R.string.main_book_detail_status_read);
                    downloadButton.setSelected(true);
                } else {
                    // Mode 0 makes the next tap start a download to bookFile.
                    downloadButton.setMode(0);
                    downloadButton.setText(R.string.main_book_detail_status_download);
                    downloadButton.setSelected(false);
                }
            }
            // A book that is already stored under this id is saved again here from the intent's
            // copy. A new book is first saved when its download completes or when it is opened.
            if (getBookDbHelper(this).getBookById(book.getId()) != null) {
                saveBook(book);
            }
        } else {
            finish();
        }
        // These lines still run after finish(), because finish() does not return from this method.
        leftButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    private void startDownload() {
        // A leftover task id is handed to FileDownloader.getImpl().pause before a new task replaces it.
        // downloadId then holds the value from start().
        if(downloadId != -1){
            FileDownloader.getImpl().pause(downloadId);
        }
        // The new task fetches book.getFile() into bookFile, and from here on its callbacks drive
        // the button and the bar.
        downloadTask = createDownloadTask(book.getFile(), bookFile.getAbsolutePath());
        downloadId = downloadTask.start();
        progressView.setVisibility(View.VISIBLE);
        // Each start is counted as a channel click, including a retry after an error or a resume
        // after a pause.
        StatisticsHelper.getInstance().trackChannelClicked(book.getId(), bookSource);

    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_left://关闭按钮
                onBackPressed();
                break;
            case R.id.btn_book_state://下载按钮
                // The button's mode picks the action: 0, 2 and 3 each start a new task, 4 opens
                // the book, and 1 (downloading) falls to default, so taps during a download do
                // nothing.
                int mode = downloadButton.getMode();
                switch (mode) {
                    case 0://下载
                        startDownload();
                        break;
                    case 2://下载错误
                        startDownload();
                        break;
                    case 3://下载暂停
                        startDownload();
                        break;
                    case 4://阅读
                        // Opening the book is recorded with trackChannelShared.
                        StatisticsHelper.getInstance().trackChannelShared(book.getId(), bookSource);
                        // The book is stored before openLocalBook is given only its id.
                        saveBook(book);
                        getReaderHelper().openLocalBook(this, book.getId());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: dismiss the loading dialog, cancel the pending report, pause the
        // download, unbind the downloader service, then release the reader.
        loadingHelper.dismissLoading();
        if(request != null && !request.isCanceled()){
            request.cancel();
        }
        FileDownloader.getImpl().pause(downloadId);
        FileDownloader.getImpl().unBindService();
        if(readerHelper != null){
            readerHelper.release();
            readerHelper = null;
        }
    }

    private FBReaderHelper getReaderHelper(){
        if(readerHelper == null){
            // Built on first use with the fragment manager; onDestroy releases it.
            readerHelper = new FBReaderHelper(getSupportFragmentManager());
        }
        return readerHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 建立下载任务
     * @param downloadUrl 下载地址
     * @param filePath 文件存放地址
     */
    private BaseDownloadTask createDownloadTask(String downloadUrl, String filePath) {
        DownloadCallback downloadCallback = new DownloadCallback(new WeakReference<BaseActivity>(this), progressView, downloadButton);
        // Each listener method casts task.getTag() to DownloadCallback, so the object given here must
        // stay a DownloadCallback. The listener only routes events. progress goes to
        // updateProgress. paused goes to showPaused. error and
        // warn go to the error display. blockComplete saves, and completed reports and shows
        // completion.
        return FileDownloader.getImpl().create(downloadUrl).setPath(filePath).setCallbackProgressTimes(100).setTag(downloadCallback).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                DownloadCallback callback = (DownloadCallback) task.getTag();
                callback.updateProgress(soFarBytes, totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                DownloadCallback callback = (DownloadCallback) task.getTag();
                callback.showThrowableError(e);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                DownloadCallback callback = (DownloadCallback) task.getTag();
                callback.showPaused();
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                super.blockComplete(task);
                DownloadCallback callback = (DownloadCallback) task.getTag();
                callback.onDownloadSuccess(task);
            }
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                DownloadCallback callback = (DownloadCallback) task.getTag();
                callback.showCompleted(task);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
                DownloadCallback callback = (DownloadCallback) task.getTag();
                callback.showError();
            }
        });
    }

    /**
     * Carries the bar and the button that a task updates. It is attached as the task's tag and
     * read back in each listener method. The activity is held only through a weak reference, which
     * showToast checks.
     */
    private class DownloadCallback {
        private WeakReference<BaseActivity> activityRef;
        private ProcessView progressView;
        private DownloadButton downloadButton;

        public DownloadCallback(WeakReference<BaseActivity> activityRef, ProcessView processView, DownloadButton downloadButton) {
            this.activityRef = activityRef;
            this.progressView = processView;
            this.downloadButton = downloadButton;
        }

        //更新下载进度
        public void updateProgress(int soFarBytes, int totalBytes) {
            // Skipped while the total is 0 or below, which avoids dividing by zero. The float cast
            // keeps the fraction: 512 of 2048 bytes gives 0.25 * 100 = 25, where integer division
            // would give 0.
            if (totalBytes > 0) {
                progressView.setMax(100);
                int progress = (int) (soFarBytes / (float) totalBytes * 100);
                progressView.setProgress(progress);
                // Mode 1 makes onClick ignore taps until a pause, an error or completion changes
                // the mode.
                downloadButton.setMode(1);
                // The percent sign is passed in as its own format argument, not written into the
                // string resource.
                downloadButton.setText(getString(R.string.main_mission_book_status_downloading_format, progress + "", "%"));
            }
        }

        //显示暂停状态
        public void showPaused() {
            // Mode 3 lets the next tap resume by starting a fresh task through startDownload.
            downloadButton.setMode(3);
            downloadButton.setText(R.string.main_book_detail_status_download_pause);
            showToast(getString(R.string.main_tips_download_book_pause));
        }

        //显示下载失败状态
        public void showError() {
            // Mode 2 lets the next tap retry. showThrowableError below shows the same state and
            // does not use the throwable.
            downloadButton.setMode(2);
            downloadButton.setText(R.string.main_book_detail_status_download_err);
            showToast(getString(R.string.main_tips_download_book_err));
        }

        //显示下载失败状态
        public void showThrowableError(Throwable throwable) {
            downloadButton.setMode(2);
            downloadButton.setText(R.string.main_book_detail_status_download_err);
            showToast(getString(R.string.main_tips_download_book_err));
        }

        //下载完成
        public void showCompleted(BaseDownloadTask downloadTask) {
            //更新下载进度
            progressView.setMax(downloadTask.getTotalBytes());
            // For the final value the bar is switched to raw byte counts, then hidden straight
            // away.
            progressView.setProgress(downloadTask.getSoFarBytes());
            progressView.setVisibility(View.GONE);//隐藏进度
            //更新下载按钮状态
            downloadButton.setMode(4);
            downloadButton.setText(R.string.main_book_detail_status_read);
            showToast(getString(R.string.main_tips_download_book_complete));
            // Reported here, on the main thread, because the report shows a loading dialog.
            reportDownloadSuccess();
        }

        //下载成功
        public void onDownloadSuccess(BaseDownloadTask downloadTask){
            // Runs on the downloader's thread and only stores the book. The report, the button and
            // the bar are left to showCompleted.
            saveBook(book);
        }

        private void showToast(String msg) {
            // The toast is dropped when there is no reference, or when the activity behind it has
            // been collected.
            if (activityRef != null && activityRef.get() != null) {
                CommonUtil.showToast(activityRef.get(), msg, 1000);
            }
        }
    }

    /**
     * The context is used only on the first call, when the DAO is created.
     */
    private ScanBookDao getBookDbHelper(Context context) {
        if (bookDbHelper == null) {
            bookDbHelper = new ScanBookDao(context);
        }
        return bookDbHelper;
    }

    private void saveBook(BookObj bookObj) {
        getBookDbHelper(this).saveBook(bookObj);
    }

    /**
     * 上报下载成功的书
     */
    private void reportDownloadSuccess(){
        // A book with no id has nothing to report, so no request is made and no dialog is shown.
        if(TextUtils.isEmpty(book.getId())){
            return;
        }
        // The anonymous entity describes a GET request; its annotated field, named book, carries
        // the book id.
        UrlDeclaredStringEntity requestHandler = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String book = ScanBookDetailActivity.this.book.getId();

            @Override
            public String host() {
                return "db_docking_download_success_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        // Only one report is kept in flight: an earlier unfinished one is cancelled before request
        // is replaced.
        if(request != null && !request.isCanceled()){
            request.cancel();
        }
        request = Network.getInstance().connect(requestHandler, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Both callbacks dismiss the dialog that is shown at the end of this method.
                loadingHelper.dismissLoading();
                jsonObject.optString("message");
                jsonObject.optInt("code", -1);
            }

            @Override
            public void onError(NetworkError networkError) {
                loadingHelper.dismissLoading();
            }
        });
        // The dialog is given the request, so it can only be shown after connect has returned it.
        loadingHelper.showLoading("tag_download_success", null, request);
    }
}
