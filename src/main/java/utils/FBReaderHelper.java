/*
 * Opens a book in the FBReader activity after preparing it on a background thread. For shelf
 * books, openBook first checks for pending tips or a new-chapter flag; if either is set, it shows
 * a confirm dialog before handing off to loadBook. loadBook and openScannedBook each cancel the
 * previous load, then run a LoadingTask on a single-thread executor. That task encrypts the book
 * file into the app's private folder and, for shelf books, locks and registers the book's mission.
 * When the task succeeds it records the read and launches the reader; startReader also starts an
 * analytics heartbeat and registers a close listener that reports duration, submits the read
 * record and stops the heartbeat. The static currentActivity is shared with MyFbreadWrap, and
 * release shuts the executor down, so loads submitted after it are rejected.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.base.encrypt.AesFileCipher;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.BookTaskQuotaVersion1;
import com.ixletia.reading.progress.BookLock;
import com.ixletia.db.helper.BookMissionOpenHelper;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.BookTaskOpenHelper;
import com.ixletia.db.sqlitehelper.MyScanBook;
import com.ixletia.db.sqlitehelper.ScanBookDao;
import com.ixletia.service.InitIntentService;
import com.ixletia.store.SyncManager;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.main.collection.BookCollectionManager;

import greendao.robot.BookMission;
import greendao.robot.BookShelf;
import greendao.robot.ReadRecordLog;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.android.Wrap;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.util.PreferenceBag;
import org.geometerplus.android.util.SHA1;
import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

import analytics.StatisticsHelper;

/**
 * 打开指定书籍. 整合的FBReader的启动过程.
 */
public class FBReaderHelper {

    /**
     * Set by startReader and openScannedBook and read by MyFbreadWrap.isLiuHai; because it is
     * static, it holds the activity of the latest open across all helper instances.
     */
    static Activity currentActivity;

    /**
     * Handed to every LoadingTask; the tips dialog uses the activity's own support manager
     * instead.
     */
    FragmentManager fragmentManager;

    /**
     * The single load field shared by shelf and scanned opens, so starting either kind cancels
     * whatever load is still pending.
     */
    LoadingTask bookLoadTask;

    Executor executor;

    /**
     * Each helper owns a single-thread executor, so its loads run one at a time in submission
     * order.
     */
    public FBReaderHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        executor = Executors.newSingleThreadExecutor();
    }

    BookShelfOpenHelper shelfHelper;

    BookMissionOpenHelper missionHelper;

    BookTaskOpenHelper taskHelper;

    com.ixletia.db.sqlitehelper.ScanBookDao scanBookHelper;

    com.ixletia.store.ReadHistoryStore bookStore;

    /**
     * Built on first use; release sets it to null, so the next call after release builds a new
     * store.
     */
    private com.ixletia.store.ReadHistoryStore getBookStore() {
        if (bookStore == null) {
            bookStore = new com.ixletia.store.ReadHistoryStore();
        }
        return bookStore;
    }

    /**
     * Built on first use and reached from both the main thread (openBook, dialog callbacks) and
     * the executor thread (doInBackground).
     */
    private BookMissionOpenHelper getMissionHelper() {
        if (missionHelper == null) {
            missionHelper = new BookMissionOpenHelper();
        }
        return missionHelper;
    }

    private BookShelfOpenHelper getShelfHelper() {
        if (shelfHelper == null) {
            shelfHelper = new BookShelfOpenHelper();
        }
        return shelfHelper;
    }

    private BookTaskOpenHelper getTaskHelper() {
        if (taskHelper == null) {
            taskHelper = new BookTaskOpenHelper();
        }
        return taskHelper;
    }

    /**
     * 启动阅读器
     *
     * @param activity fragment所在的Activity
     * @param bookId 书籍id
     */
    public void openBook(final FragmentActivity activity, final String bookId, final int source) {
        // A null or empty id does nothing: no dialog, no load and no change to the static
        // FBReaderApp fields.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // The key built from the current task id and bookId is stored in the static
        // FBReaderApp.bookIdServer before any load and is used here to look up the mission.
        com.ixletia.store.SyncManager syncManager = com.ixletia.store.SyncManager.getInstance();
        FBReaderApp.bookIdServer = syncManager.buildKey(FBReaderApp.curTaskId, bookId);
        BookMission bookMission = getMissionHelper().load(FBReaderApp.bookIdServer);
        // Without a mission, the chapters field is set to an empty string rather than null.
        if (bookMission == null) {
            FBReaderApp.bookMission = "";
        } else {
            FBReaderApp.bookMission = bookMission.getChapters();
        }
        final List tips = getTaskHelper().loadNeedTipsByBookId(bookId);
        // The dialog is needed when there are unshown tips or the mission is flagged with a new
        // chapter; in every other case the book loads straight away.
        if ((tips != null && tips.size() > 0) || (bookMission != null && bookMission.getNewChapter())) {
            // A dialog still attached under the same tag is dismissed first, so repeated opens do
            // not stack dialogs.
            tipsDialog = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReadPositionHelper");
            if (tipsDialog != null) {
                tipsDialog.dismissAllowingStateLoss();
            }
            tipsDialog = MessageDialogFragment.newInstance(activity.getString(R.string
                            .main_dlg_tips), activity.getString(R.string.main_dlg_book_new_chapter),
                    null, activity.getString(R.string.main_dlg_confirm), true);
            // Confirm and cancel both mark the tips as shown, clear and persist the new-chapter
            // flag, and then load the book; the negative action only closes the dialog and leaves
            // tips, flag and book untouched.
            tipsDialog.setButtonListener(new ConfirmDialogListener() {
                @Override
                public void onPositive(DialogFragment fragment) {
                    tipsDialog.dismissAllowingStateLoss();
                    getTaskHelper().setHasTips(tips);
                    if (bookMission != null && bookMission.getNewChapter()) {
                        bookMission.setNewChapter(false);
                        getMissionHelper().insertOrReplace(bookMission);
                    }
                    loadBook(activity, bookId, source);
                }

                @Override
                public void onNegative(DialogFragment fragment) {
                    tipsDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel() {
                    getTaskHelper().setHasTips(tips);
                    if (bookMission != null && bookMission.getNewChapter()) {
                        bookMission.setNewChapter(false);
                        getMissionHelper().insertOrReplace(bookMission);
                    }
                    loadBook(activity, bookId, source);
                }
            });
            // Uses the same tag as the lookup above, which is what lets the next call find and
            // dismiss this dialog.
            tipsDialog.show(activity.getSupportFragmentManager(), "ReadPositionHelper");
        } else {
            loadBook(activity, bookId, source);
        }
    }

    /**
     * Kept as a field so the listener can dismiss the dialog it belongs to; each openBook that
     * needs a dialog replaces it.
     */
    MessageDialogFragment tipsDialog;

    /**
     * Bound to the looper of the thread that first calls startReader; the close listener sets it
     * back to null.
     */
    Handler handler;

    /**
     * The current heartbeat loop; the close listener removes it from the handler and clears it.
     */
    Runnable heartbeatRunnable;

    /**
     * 读取书籍开始阅读
     */
    private void loadBook(final FragmentActivity activity, final String bookId, final int source) {
        //先读取 BookShelf
        final BookShelf shelf = getShelfHelper().load(bookId);
        // Without a shelf row there is no file location, so nothing loads and no message is shown.
        if (shelf == null) {
            return;
        }

        // Cancels the earlier load before a new one is created.
        if (bookLoadTask != null && !bookLoadTask.isCancelled()) {
            bookLoadTask.cancel(true);
            bookLoadTask = null;
        }
        bookLoadTask = new LoadingTask<Boolean>(fragmentManager, null) {

            @Override
            protected Boolean doInBackground(Object... params) {
                // The source file is the shelf location resolved by AppDirectories; the path
                // passed to the reader later comes from shelf.getPath instead.
                File book = new File(AppDirectories.getInstance().getBookShelfPath(shelf));

                // Readiness means the encrypted copy was written; a missing source file or an
                // exception during encryption makes the task return false, and the user sees the
                // failure toast.
                if (!isBookFileReady(book.getAbsolutePath())) {
                    return false;
                }

                SyncManager syncManager = SyncManager.getInstance();
                String serverBookId = syncManager.buildKey(FBReaderApp.curTaskId, bookId);
                // Looks up the mission with the same key as openBook. When it exists, the book is
                // locked under the mission id, its chapters are added to the collection, and the
                // mission is written back.
                BookMission mission = getMissionHelper().load(serverBookId);

                if (mission != null) {
                    prepareBookLock(mission.getId());
                    registerBookMission(mission);
                    getMissionHelper().insertOrReplace(mission);
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    // 添加到阅读记录
                    ReadRecordLog log = getBookStore().recordShelfBookRead(shelf);
                    // The reader opens the shelf's original path, not the encrypted copy in the
                    // private folder.
                    String bookPath = getBookPath(shelf);
                    startReader(activity, bookPath, shelf, source, log);
                } else {

                    // Shown for 1000 ms whenever the file could not be prepared.
                    CommonUtil.showToast(activity, "读取文件失败,请升级客户端版本", 1000);
                }
            }
        };

        // The string argument is not read by doInBackground.
        bookLoadTask.executeOnExecutor(executor, "");

    }

    /**
     * The reader intent carries this SHA-1 of task id followed by book id, while mission lookups
     * use SyncManager.buildKey.
     */
    private String buildServerId(String taskId, String bookId) {
        return SHA1.encode(taskId + bookId);
    }

    private void startReader(final FragmentActivity activity, String bookPath, final BookShelf shelf, final int source, final
    ReadRecordLog log) {
        // Returns without starting anything, and without tracking or a listener, when the
        // activity, path or shelf is missing.
        if (activity == null || TextUtils.isEmpty(bookPath) || shelf == null) {
            return;
        }
        final String bookId = shelf.getId();
        // Updated before launch so MyFbreadWrap sees the activity that opened this book.
        currentActivity = activity;
        final Intent intent = new Intent(activity, FBReader.class);
        intent.setData(Uri.fromFile(new File(bookPath)));
        intent.putExtra("book_id_server", buildServerId(FBReaderApp.curTaskId,
                bookId));
        // MyFbreadWrap implements Serializable, which is what allows it to travel as an intent
        // extra.
        intent.putExtra("bundle_class_name", new MyFbreadWrap());

        // Track
        final Map<String, Object> properties = new HashMap<String, Object>();
        // The uid is added only when a non-empty user id is stored, so anonymous sessions send
        // just the name and id.
        properties.put("book_name", shelf.getName());
        properties.put("book_iid", bookId);
        final String userIdProp = PreferenceBag.getUserId(activity, "");
        if(!TextUtils.isEmpty(userIdProp)){
            properties.put("uid", userIdProp);
        }
        Analytics.trackEvent(activity, "book_visit_start", properties);
        Log.d("-----阅读器onS-------", shelf.getName());
        // 计算阅读时长
        final long startTime = System.currentTimeMillis();
        // 阅读结束
        ((ZLAndroidApplication) activity.getApplication()).addOnFbReaderCloseListener(
                new ZLAndroidApplication.OnFbReaderCloseListener() {
                    @Override
                    public void onFbReaderClose(String detailsCommand) {
                        // The service command is 2, except for source 100008, which uses 10.
                        int command = 2;
                        if (source == 100008) {
                            command = 10;
                        }
                        activity.getApplicationContext().startService(new Intent(
                                activity
                                        .getApplicationContext(),
                                InitIntentService.class).putExtra(
                                "action_command",
                                command));
                        // In order: the log end time is set if a log was created, the channel
                        // duration is tracked as close time minus startTime (opened at 10,000 ms
                        // and closed at 70,000 ms gives 60,000 ms), and the service starts again
                        // with command 7, carrying the reader's detailsCommand.
                        if (log != null) {
                            getBookStore().updateLogEndTime(System.currentTimeMillis(), log);
                        }
                        // 统计
                        StatisticsHelper.getInstance().trackChannelDuration(bookId, System.currentTimeMillis() - startTime,
                                source);

                        // 提交阅读记录
                        activity.getApplicationContext().startService(new Intent(
                                activity
                                        .getApplicationContext(),
                                InitIntentService.class).putExtra(
                                "action_command",
                                7).putExtra(
                                "data_read_record_detail_book",
                                detailsCommand));

                        // track 阅读器结束
                        final Map<String, Object> endProperties = new HashMap<String, Object>();
                        endProperties.put("book_name", shelf.getName());
                        endProperties.put("book_iid", bookId);
                        final String userIdProp = PreferenceBag.getUserId(activity, "");
                        if(!TextUtils.isEmpty(userIdProp)){
                            endProperties.put("uid", userIdProp);
                        }
                        Analytics.trackEvent(activity, "book_visit_end", endProperties);
                        Log.d("-----阅读器onD-------", shelf.getName());
                        //结束心跳发送.
                        if (handler != null && heartbeatRunnable != null) {
                            // Clears both fields, so the next startReader creates a fresh Handler
                            // and loop.
                            handler.removeCallbacks(heartbeatRunnable);
                            heartbeatRunnable = null;
                            handler = null;
                        }
                    }
                });
        // Launched with request code 500, so the result returns to this activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 500);

        // 开始阅读心跳,用于计时
        if (handler == null) {
            // An existing handler is reused if an earlier session was not closed.
            handler = new Handler();
        }
        // After the first 5 s delay, each run reschedules itself 1 s later. Events therefore fire
        // at 5 s, 6 s, 7 s and so on, until the close listener removes the callback.
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // track 阅读心跳事件
                final Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("book_name", shelf.getName());
                properties.put("book_iid", bookId);
                final String userIdProp = PreferenceBag.getUserId(activity, "");
                if(!TextUtils.isEmpty(userIdProp)){
                    properties.put("uid", userIdProp);
                }
                Analytics.trackEvent(activity, "book_visit_end", properties);
                Log.d("-----阅读器onD-------", shelf.getName());

                // Checking the field lets the close listener stop the loop by setting handler to
                // null, even if a run is already in progress.
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(heartbeatRunnable, 1000 * 5);
    }

    /**
     * 查看指定的书籍是否已经准备好.
     *
     * 1. 文件存在
     * 2. 已加密拷贝到私有目录
     *
     * @param bookPath 书籍文件路径
     */
    private boolean isBookFileReady(String bookPath) {
        // Readiness is nothing more than the result of the encrypted copy.
        return encryptIntoPrivateDir(bookPath);
    }

    /**
     * 书本无论是否处于锁定状态，都进行锁定
     */
    private void prepareBookLock(String bookId) {
        //是否锁定
        if (!TextUtils.isEmpty(bookId)) {
            // Uses the mission id that loadBook passes in; setLocked is skipped when the lock is
            // already set, and an empty id does nothing.
            BookLock lock = new BookLock(bookId);
            if (!lock.isLocked()) {
                lock.setLocked(true);
            }
        }
    }

    private void registerBookMission(BookMission mission) {
        // Missions without an id are skipped, so the collection never receives an empty key.
        if (mission == null || TextUtils.isEmpty(mission.getId())) {
            return;
        }
        BookCollectionManager.getInstance().bookCollection.addBookMission(mission.getId(), mission.getChapters());
    }

    /**
     * 加密书籍, 拷贝到应用私有目录.
     */
    private boolean encryptIntoPrivateDir(String bookPath) {
        try {
            File book = null;
            book = new File(bookPath);
            // A missing path or a directory returns false without touching the private folder.
            if (!book.exists() || !book.isFile()) {
                return false;
            }
            File privateFolder = new File(BaseApplication.getInstance().getFilesDir(), "private");
            // An existing private folder is renamed to tmp and a delete is attempted; private is
            // then recreated below before the copy is written.
            if (privateFolder.exists()) {
                File tmpFolder = new File(BaseApplication.getInstance().getFilesDir(), "tmp");
                if (privateFolder.renameTo(tmpFolder)) {
                    try {
                        tmpFolder.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (!privateFolder.exists()) {
                privateFolder.mkdirs();
            }
            // The encrypted copy keeps the source file name, which is the path getPrivateBookPath
            // rebuilds.
            File out = new File(privateFolder, book.getName());
            AesFileCipher.encryptFile(book, out);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels a pending load, drops the store and stops the load thread. The heartbeat stops only through the reader
     * close listener.
     */
    public void release() {
        // Cancels the pending load.
        if (bookLoadTask != null && !bookLoadTask.isCancelled()) {
            bookLoadTask.cancel(true);
            bookLoadTask = null;
        }
        // Only the reference is dropped; the next getBookStore call builds a new store.
        bookStore = null;
        ((ExecutorService) executor).shutdown();
    }

    /**
     * Returns the shelf's stored path unchanged; a null book throws NullPointerException.
     */
    public static String getBookPath(BookShelf book) {
        return book.getPath();
    }

    /**
     * 加密的书路径.
     */
    public static String getPrivateBookPath(BookObj book) {
        // Rebuilds the location encryptIntoPrivateDir writes to: filesDir, then "private", then
        // the file name of book.getFile(), for example files/private/novel.epub.
        File bookfile = new File(book.getFile());
        return BaseApplication.getInstance().getFilesDir() + File.separator + "private" + File
                .separator + bookfile.getName();
    }

    public static List<BookTextPositionQuota> toTextPositionQuotas(List<BookTaskQuotaVersion1> quotas) {
        // A null or empty list returns null, not an empty list.
        if (quotas == null || quotas.size() == 0) {
            return null;
        }
        List<BookTextPositionQuota> textPositionQuotas = new LinkedList<BookTextPositionQuota>();
        // Null entries are skipped, and the remaining quotas keep their order.
        for (BookTaskQuotaVersion1 quotaV : quotas) {
            if (quotaV == null) {
                continue;
            }
            // Each start and end position becomes a fixed position of paragraph, element and char,
            // next to its offset in the book, and the available reading time is copied as seconds.
            BookTextPositionQuota positionQuota = new BookTextPositionQuota();
            positionQuota.startTextPositionInBook = quotaV.text_position_start;
            positionQuota.startZLTextPosition = new ZLTextFixedPosition(quotaV.start_paragraph, quotaV.start_element, quotaV.start_char);
            positionQuota.endTextPositionInBook = quotaV.text_position_end;
            positionQuota.endZLTextPosition = new ZLTextFixedPosition(quotaV.end_paragraph, quotaV.end_element, quotaV.end_char);
            positionQuota.seconds = quotaV.reading_available_time;
            textPositionQuotas.add(positionQuota);
        }
        return textPositionQuotas;
    }

    /**
     * Local books take the same path as scanned ones.
     */
    public void openLocalBook(Activity activity, String bookId) {
        openScannedBook(activity, bookId);
    }

    public ScanBookDao getScanHelper(Activity activity) {
        // Created once with the first activity passed in; later calls reuse it whatever activity
        // they pass.
        if (scanBookHelper == null) {
            scanBookHelper = new ScanBookDao(activity);
        }
        return scanBookHelper;
    }

    public void openScannedBook(final Activity activity, String bookId) {
        // An unknown scanned id returns without changing any state.
        final MyScanBook scanBook = getScanHelper(activity).getBookById(bookId);
        if (scanBook == null) {
            return;
        }
        currentActivity = activity;
        com.ixletia.store.SyncManager syncManager = com.ixletia.store.SyncManager.getInstance();
        // Sets the static server key just as openBook does, but no tips, mission or lock are
        // involved for scanned books.
        FBReaderApp.bookIdServer = syncManager.buildKey(FBReaderApp.curTaskId, bookId);

        // Shares bookLoadTask with loadBook, so this cancels a pending shelf load as well.
        if (bookLoadTask != null && !bookLoadTask.isCancelled()) {
            bookLoadTask.cancel(true);
            bookLoadTask = null;
        }
        bookLoadTask = new LoadingTask<Boolean>(fragmentManager, null) {
            @Override
            protected Boolean doInBackground(Object... params) {
                // Only the encrypted copy is prepared; there is no mission work.
                File book = new File(AppDirectories.getInstance().getScanBookFile(scanBook));

                if (!isBookFileReady(book.getAbsolutePath())) {
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On failure nothing is shown, unlike the toast in loadBook.
                if (result) {
                    // 添加到阅读记录
                    getBookStore().recordScanBookRead(scanBook);
                    // Launched with plain startActivity, without a heartbeat, close listener,
                    // analytics events or a log end time.
                    Intent intent = new Intent(activity, FBReader.class);
                    intent.setData(Uri.fromFile(new File(scanBook.getPath())));
                    intent.putExtra("book_id_server", buildServerId(FBReaderApp.curTaskId,
                            scanBook.getId()));
                    intent.putExtra("bundle_class_name", new MyFbreadWrap());

                    activity.startActivity(intent);
                }
            }
        };

        bookLoadTask.executeOnExecutor(executor, "");
    }


    /**
     * Travels to the reader as the bundle_class_name extra, so it holds no fields and reads the
     * static currentActivity.
     */
    static class MyFbreadWrap implements Serializable, Wrap {

        @Override
        public void onStart() {
            // Calls BaseApplication.showSplashIfIdle.
            BaseApplication.getInstance().showSplashIfIdle();
        }

        @Override
        public void onStop() {
            // Calls BaseApplication.updateForegroundState.
            BaseApplication.getInstance().updateForegroundState();
        }

        @Override
        public boolean isLiuHai(){
            // Evaluated against the activity stored by the most recent open, not necessarily the
            // one that launched this reader.
            return NotchChecker.hasNotch(currentActivity) ? true : false;
        }


    }
}
