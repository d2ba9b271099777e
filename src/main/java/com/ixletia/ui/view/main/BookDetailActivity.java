/*
 * Shows one book passed in the intent and lets the user download it, read it once downloaded, or
 * share it. initViews fills the views and chooses read or download mode by comparing the local
 * file's MD5 with the book's. It then calls requestBookInfo, which refreshes lastDaysCount and the
 * bookshelf record. Taps on downloadButton branch on its mode. Downloads come from
 * createDownloadTask, whose callbacks drive a DownloadStateUpdater that moves the button between
 * downloading, paused, failed and read. A lastDaysCount of 0 blocks sharing, downloading and
 * reading. onDestroy cancels the info request, pauses the download and releases the reader.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.Topic;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.NewRecommendReadOpenHelper;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import analytics.StatisticsHelper;

import greendao.robot.BookShelf;
import greendao.robot.NewRecommendReadRecord;
import greendao.robot.User;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.widget.DownloadButton;
import ui.widget.FrescoImageLoader;
import ui.widget.ProcessView;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {

    DialogHelper loadingHelper;
    FBReaderHelper readerHelper;

    /**
     * Holds only the latest task; its id is kept in downloadId.
     */
    BaseDownloadTask downloadTask;

    /**
     * Target path of the downloaded book, set only when the book has a file URL.
     */
    File bookFile;

    // top bar
    ImageView backButton;
    ImageView shareButton;
    TextView titleView;


    // book info
    TextView nameView;
    TextView authorView;
    TextView publisherView;
    TextView publishTimeView;
    SimpleDraweeView coverView;

    TextView summaryView;
    TextView chapterView;

    // download button
    DownloadButton downloadButton;
    ProcessView progressView;


    BookShelfOpenHelper bookShelfHelper;

    private BookObj book;
    private Topic sourceTopic;

    private NewRecommendReadOpenHelper recommendReadHelper;

    /**
     * The running books-info request, cancelled before a new one starts and again in onDestroy.
     */
    Network.Cancelable bookInfoCall;
    /**
     * Tag passed to the loading dialog while the books-info request runs.
     */
    final String LOAD_LIMIT_TAG = "load_limit";

    /**
     * Source channel from the intent extras, -1 when absent. It is reported with the download and
     * read statistics and handed to the reader.
     */
    int sourceType = -1;

    /**
     * A value of -1 means no download has been started from this screen yet.
     */
    private int downloadId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_book_detail);
        // Must run before initViews, which reads book and calls requestBookInfo, whose callbacks
        // use the loadingHelper created here.
        loadIntentData();
        initViews();
    }

    /**
     * These intent keys are the contract for any caller that opens this screen.
     */
    private void loadIntentData() {
        book = (BookObj) getIntent().getSerializableExtra("action_book_info");
        sourceTopic = (Topic) getIntent().getSerializableExtra("action_book_source_topic");
        sourceType = getIntent().getIntExtra("action_book_source", -1);
        loadingHelper = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        shareButton = (ImageView) findViewById(R.id.iv_right);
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
        // The progress bar stays hidden until a download starts.
        progressView.setVisibility(View.GONE);

        titleView.setText(R.string.main_book_detail_title);
        shareButton.setImageResource(R.drawable.ic_title_share);
        // Sharing starts hidden, though onClick still handles it if it is shown.
        shareButton.setVisibility(View.GONE);

        // A null book closes the screen at once; the listeners below are still attached.
        if (book != null) {
            nameView.setText(book.getName());

            // Author, publisher and publish time stay visible and show a fallback text when empty.
            // Summary and chapters are hidden when empty.
            if (!TextUtils.isEmpty(book.getAuthor())) {
                authorView.setText(getString(R.string.main__book_material_format_author, book.getAuthor()));
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setText(R.string.main_book_detail_no_author);
                authorView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(book.getPublisher())) {
                publisherView.setText(getString(R.string.main_book_detail_format_publisher, book.getPublisher()));
                publisherView.setVisibility(View.VISIBLE);
            } else {
                publisherView.setText(R.string.main_book_detail_format_no_publisher);
                publisherView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(book.getPublishTime())) {
                publishTimeView.setText(getString(R.string.main_book_detail_format_publish_time, book.getPublishTime()));
                publishTimeView.setVisibility(View.VISIBLE);
            } else {
                publishTimeView.setText(R.string.main_book_detail_format_no_publish_time);
                publishTimeView.setVisibility(View.VISIBLE);
            }

            String summary = book.getInstruction();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(book.getNavigations())) {
                // Chapter navigation arrives as HTML and is rendered as styled text.
                chapterView.setText(Html.fromHtml(book.getNavigations()));
                chapterView.setVisibility(View.VISIBLE);
            } else {
                chapterView.setVisibility(View.GONE);
            }

            FrescoImageLoader.loadImage(book.getCoverImage(), coverView);

            // Without a file URL, bookFile stays null and the button keeps its layout state.
            if (!TextUtils.isEmpty(book.getFile())) {
                String filePath = AppDirectories.getInstance().getBookFilePath(book);
                bookFile = new File(filePath);

                boolean isDownload = false;
                // There are three cases. With no file, the parent folders are created for the
                // coming download. A regular file counts as downloaded only when its MD5 equals a
                // non-empty book MD5. Any other kind of path counts as not downloaded.
                if (!bookFile.exists()) {
                    // not download
                    bookFile.getParentFile().mkdirs();
                } else if (bookFile.isFile()) {
                    // compare the MD5 of the local file with the book's MD5
                    String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(bookFile);
                    if (TextUtils.isEmpty(book.getMd5()) || !md5.equals(book.getMd5())) {
                        isDownload = false;
                    } else {
                        isDownload = true;
                    }
                }

                // Mode 4 means read and mode 0 means not downloaded; onClick and
                // DownloadStateUpdater switch on the same numbers.
                if (isDownload) {
                    // read
                    downloadButton.setMode(4);
                    downloadButton.setText(R.string.main_book_detail_status_read);
                    downloadButton.setSelected(true);
                } else {
                    // not downloaded
                    downloadButton.setMode(0);
                    downloadButton.setText(R.string.main_book_detail_download);
                    downloadButton.setSelected(false);
                }
            }

            // Runs each time a book is shown, to refresh its expiry from the server.
            requestBookInfo(book);

        } else {
            finish();
        }


        // set listener
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Used to resume after a pause (mode 3) or retry after a failure (mode 2). Any earlier task is
     * paused first because only the newest id is kept in downloadId. The new task writes to the
     * same bookFile path.
     */
    private void startDownload() {
        if (downloadId != -1) {
            FileDownloader.getImpl().pause(downloadId);
        }
        downloadTask = createDownloadTask(book.getFile(), bookFile.getAbsolutePath());
        downloadId = downloadTask.start();
        progressView.setVisibility(View.VISIBLE);
        // Reports the download with the book id and sourceType.
        StatisticsHelper.getInstance().trackChannelClicked(book.getId(), sourceType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;

            case R.id.iv_right:
                // A lastDaysCount of 0, which requestBookInfo sets when the server marks the book
                // unreferenced, blocks sharing with an overdue toast.
                if (book.getLastDaysCount() == 0) {
                    CommonUtil.showToast(getActivity(), getActivity().getString(R.string.main_tips_overdue),1000);
                } else if (loadingHelper != null) {
                    ChatMsg.ShareMsg msgBook = new ChatMsg.ShareMsg();
                    msgBook.setMaterial(book);
                    loadingHelper.showShareDialog(msgBook);
                }
                break;

            case R.id.btn_book_state:
                {
                    // The same overdue check guards every download and read action.
                    if (book.getLastDaysCount() == 0) {
                        CommonUtil.showToast(getActivity(), getActivity().getString(R.string.main_tips_overdue),1000);
                    } else {
                        // Mode 1 (downloading) falls to default, so taps during a download do
                        // nothing.
                        switch (downloadButton.getMode()) {
                            // paused
                            case 3:
                                startDownload();
                                break;
                            // download failed
                            case 2:
                                startDownload();
                                break;
                            // not downloaded
                            case 0:
                                // Same steps as startDownload, plus a download event when the book
                                // was opened from a topic.
                                if (downloadId != -1) {
                                    FileDownloader.getImpl().pause(downloadId);
                                }
                                downloadTask = createDownloadTask(book.getFile(), bookFile.getAbsolutePath());
                                downloadId = downloadTask.start();
                                progressView.setVisibility(View.VISIBLE);
                                StatisticsHelper.getInstance().trackChannelClicked(book.getId(), sourceType);
                                if (sourceTopic!=null) {
                                    Map<String,Object> params = new HashMap<String, Object>();
                                    params.put("book_name", book.getName());
                                    params.put("book_iid", book.getId());
                                    params.put("special_name", sourceTopic.name);
                                    params.put("uid",UserManager.getInstance().getUser().getUid());
                                    Analytics.trackEvent(BaseApplication.getInstance(),"specialBook_download",params);
                                }

                                break;
                            // read
                            case 4:
                                // Ignores a second tap that comes too quickly, so the reader is
                                // not opened twice.
                                if (CommonUtil.isFastRepeatClick()) {
                                    return;
                                }

                                // Reports the read with the book id and sourceType before the book
                                // is opened.
                                StatisticsHelper.getInstance().trackChannelShared(book.getId(), sourceType);
                                // The book is saved to the shelf before the reader opens it.
                                saveBook(book);
                                getReaderHelper().openBook(this, book.getId(), sourceType);
                                //打开最近阅读图书
                                NewRecommendReadRecord newRecommendReadRecord = new NewRecommendReadRecord();
                                // The record id joins the uid and the book id with no separator,
                                // so uid u1 and book b2 give u1b2. Replacing therefore keeps one
                                // record per user and book.
                                newRecommendReadRecord.setId(UserManager.getInstance().getUser().getUid() + book.getId());
                                getRecommendReadHelper().insertOrReplace(newRecommendReadRecord);

                                if (sourceTopic!=null) {
                                    Map<String,Object> params = new HashMap<String, Object>();
                                    params.put("book_name", book.getName());
                                    params.put("book_iid", book.getId());
                                    params.put("special_name", sourceTopic.name);
                                    params.put("uid",UserManager.getInstance().getUser().getUid());
                                    Analytics.trackEvent(BaseApplication.getInstance(),"specialBook_visit",params);
                                }

                                // book_visit is sent for every open; specialBook_visit is sent
                                // only when a source topic exists.
                                Map<String,Object> params = new HashMap<String, Object>();
                                params.put("book_name", book.getName());
                                params.put("book_iid", book.getId());
                                params.put("uid",UserManager.getInstance().getUser().getUid());
                                Analytics.trackEvent(BaseApplication.getInstance(),"book_visit",params);
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public NewRecommendReadOpenHelper getRecommendReadHelper() {
        if (recommendReadHelper == null) {
            recommendReadHelper = new NewRecommendReadOpenHelper();
        }
        return recommendReadHelper;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tears down in order: the loading dialog, the books-info request, the download task, the
        // downloader service binding, then the reader helper.
        loadingHelper.dismissLoading();
        if (bookInfoCall != null && !bookInfoCall.isCanceled()) {
            bookInfoCall.cancel();
        }

        FileDownloader.getImpl().pause(downloadId);
        FileDownloader.getImpl().unBindService();

        if (readerHelper != null) {
            readerHelper.release();
            // Nulled so that a later getReaderHelper call would create a fresh helper.
            readerHelper = null;
        }

    }

    private FBReaderHelper getReaderHelper() {
        if (readerHelper == null) {
            readerHelper = new FBReaderHelper(getSupportFragmentManager());
        }
        return readerHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the task but does not start it; the caller starts it and keeps the returned id.
     */
    private BaseDownloadTask createDownloadTask(String url, String path) {
        // Each callback below casts task.getTag() to DownloadStateUpdater and routes every UI change
        // through it.
        DownloadStateUpdater updater = new DownloadStateUpdater(new WeakReference<>(this), progressView, downloadButton);
        // setCallbackProgressTimes(100) caps progress callbacks at about 100 over the whole
        // download. The updater holds the activity only through a weak reference, used for toasts,
        // but holds the two views directly.
        return FileDownloader.getImpl().create(url).setPath(path).setCallbackProgressTimes(100).setTag(updater).setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                ((DownloadStateUpdater) task.getTag()).updateProgress(soFarBytes, totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                ((DownloadStateUpdater) task.getTag()).showError(e);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                ((DownloadStateUpdater) task.getTag()).showPaused();
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                // blockComplete is called before completed, so the shelf record is written before
                // the button switches to read.
                super.blockComplete(task);
                ((DownloadStateUpdater) task.getTag()).saveBookRecord(task);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                ((DownloadStateUpdater) task.getTag()).showCompleted(task);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // warn is reported as a failure, the same as error.
                super.warn(task);
                ((DownloadStateUpdater) task.getTag()).showFailed();
            }
        });
    }

    private BookShelfOpenHelper getBookShelfHelper() {
        if (bookShelfHelper == null) {
            bookShelfHelper = new BookShelfOpenHelper();
        }
        return bookShelfHelper;
    }


    // 查询书籍是否已经下架、过期
    public void requestBookInfo(final BookObj book) {

        // Skips the request when there is no book id, no logged-in user or no company.
        User user = UserManager.getInstance().getUser();

        if (book == null || TextUtils.isEmpty(book.getId()) || user == null || TextUtils.isEmpty(user.getCompany())) {
            return;
        }

        // Only one books-info request runs at a time.
        if (bookInfoCall != null && !bookInfoCall.isCanceled()) {
            bookInfoCall.cancel();
        }

        try {
            // The body is {"books":[id],"company":company}. The entity carries it in its
            // jsonObject field, and isJsonObject marks it as a JSON object body.
            JSONObject bookJson = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(book.getId());
            bookJson.put("books", array);
            bookJson.put("company", user.getCompany());

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                JSONObject jsonObject = bookJson;

                @Override
                public String host() {
                    return "books_info_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };

            bookInfoCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject jo) {
                    loadingHelper.dismissLoading();
                    // Entries are read only when code is 0; a missing code defaults to -1 and the
                    // response is ignored.
                    int code = jo.optInt("code", -1);
                    if (code == 0) {
                        // A missing or empty data array leaves the book unchanged.
                        JSONArray array = jo.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // Every entry with a non-empty book value updates this same book, not
                            // one matched by id. A referencedStatus of false sets lastDaysCount to
                            // 0. Otherwise lastDaysCount comes from the entry, or is -1 when
                            // absent.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.optJSONObject(i);
                                if (data != null) {
                                    // The try inside the loop lets one bad entry be skipped while
                                    // the rest are still read.
                                    try {
                                        String id = data.optString("book", "");
                                        if (!TextUtils.isEmpty(id)) {
                                            boolean status = data.optBoolean("referencedStatus", true);
                                            if (!status) {
                                                book.setLastDaysCount(0);
                                            } else {
                                                int last = data.optInt("lastDaysCount", -1);
                                                book.setLastDaysCount(last);
                                            }

                                            // update book info
                                            BookShelf shelf = getBookShelfHelper().load(book.getId());
                                            if (shelf != null) {
                                                saveBook(book);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    loadingHelper.dismissLoading();
                    // On failure the book is still written to the shelf with its current values.
                    saveBook(book);
                }
            });

            // The dialog is shown after connect, so it receives this request's call.
            loadingHelper.showLoading(LOAD_LIMIT_TAG, null, bookInfoCall);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every shelf write in this screen goes through here.
     */
    private void saveBook(BookObj book) {
        getBookShelfHelper().insertOrReplace(book);
    }


    /**
     * Stored as each download task's tag. FileDownloader callbacks call it to update the progress
     * bar, the button's mode and text, and the shelf record. The modes are 1 downloading, 2
     * failed, 3 paused and 4 read.
     */
    private class DownloadStateUpdater {

        private ProcessView progressView;
        private DownloadButton downloadButton;
        private WeakReference<BaseActivity> activityRef;

        public DownloadStateUpdater(WeakReference<BaseActivity> activityRef, ProcessView progressView, DownloadButton downloadButton) {
            this.activityRef = activityRef;
            this.progressView = progressView;
            this.downloadButton = downloadButton;
        }

        public void updateProgress(int soFarBytes, int totalBytes) {
            // An unknown or zero size skips the update. For example, 2500 of 10000 bytes gives
            // 0.25 * 100 = 25, shown as 25 followed by a percent sign.
            if (totalBytes > 0) {
                progressView.setMax(100);
                int progress = (int) ((soFarBytes / (float) totalBytes) * 100);
                progressView.setProgress(progress);
                // downloading
                downloadButton.setMode(1);
                downloadButton.setText(getString(R.string.main_mission_book_status_downloading_format, progress + "", "%"));
            }
        }

        /**
         * Mode 3 makes the next tap resume through startDownload.
         */
        public void showPaused() {
            // paused
            downloadButton.setMode(3);
            downloadButton.setText(R.string.main_book_detail_status_download_pause);
            showToast(getString(R.string.main_tips_download_book_pause));
        }

        /**
         * Called for warn, while showError does the same for error. Mode 2 makes the next tap
         * retry through startDownload.
         */
        public void showFailed() {
            // download failed
            downloadButton.setMode(2);
            downloadButton.setText(R.string.main_book_detail_status_download_err);
            showToast(getString(R.string.main_tips_download_book_err));
        }

        public void showError(Throwable e) {
            // download failed
            downloadButton.setMode(2);
            downloadButton.setText(R.string.main_book_detail_status_download_err);
            showToast(getString(R.string.main_tips_download_book_err));
        }

        public void showCompleted(BaseDownloadTask task) {
            // Fills the bar to the real byte counts before hiding it.
            progressView.setMax(task.getTotalBytes());
            progressView.setProgress(task.getSoFarBytes());
            progressView.setVisibility(View.GONE);
            // read
            downloadButton.setMode(4);
            downloadButton.setSelected(true);
            downloadButton.setText(R.string.main_book_detail_status_read);
            showToast(getString(R.string.main_tips_download_book_complete));
        }

        public void saveBookRecord(BaseDownloadTask task) {
            // Saves the activity's book field; the task argument is not used.
            saveBook(book);
        }

        private void showToast(String msg) {
            // Shows a toast only while the activity can still be reached through the weak
            // reference.
            if (activityRef != null && activityRef.get() != null)
                CommonUtil.showToast(activityRef.get(), msg,1000);
        }
    }

}
