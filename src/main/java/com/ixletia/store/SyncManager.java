/*
 * Keeps reading-task progress in step between the server and the local greenDAO tables. Downloaded
 * MissionRecord lists come from requestRecords, or from loadMissionRecords together with
 * loadPeriodRecords. saveRecords merges them with the stored BookMission rows, replays each book's
 * reading record into a BookLock, recomputes per-book and per-task progress and rebuilds the
 * "tasks" red dots. buildPostData then turns the stored missions into signed JSON arrays for the
 * upload methods, and a separate path does the same for audio tasks. Background work runs as
 * LoadingTasks on one single-thread executor, and the shared fields loadTask, recordLoadTask,
 * pendingRecords and the two loaded flags tie the steps together.
 */
package com.ixletia.store;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.BaseResponse;
import com.ixletia.base.encrypt.AesFileCipher;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkFuture;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RecycledNetwork;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.AudioMissionRecordSubmitJson;
import com.ixletia.bean.AudioRecordJsonBean;
import com.ixletia.bean.BookChapter;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.BookTaskQuota;
import com.ixletia.bean.BookTaskQuotaVersion1;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.MissionTaskBook;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.helper.AudioRecordOpenHelper;
import com.ixletia.db.helper.BookMissionOpenHelper;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.BookTaskOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.reading.progress.BookLock;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.view.main.collection.BookCollectionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import greendao.robot.AudioRecord;
import greendao.robot.BookMission;
import greendao.robot.BookShelf;
import greendao.robot.BookTask;
import greendao.robot.RedDot;
import greendao.robot.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.geometerplus.android.util.SHA1;
import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.FBReaderHelper;
import utils.LoadingTask;
import utils.LogUtils2;

/**
 * Single shared instance, reached through getInstance. The database helpers, Gson and the executor
 * are created on first use by the getters below, so the fields stay null until something needs
 * them.
 */
public class SyncManager {
    BookShelfOpenHelper bookShelfHelper;
    RedDotOpenHelper redDotHelper;
    BookMissionOpenHelper bookMissionHelper;
    BookTaskOpenHelper bookTaskHelper;
    Gson gson;
    /**
     * Created once as a single-thread executor and shared by syncRecords, finishLoading and
     * loadAndUpload, so their background steps run one after another in submission order and never
     * overlap.
     */
    Executor executor;
    LoadingTask loadTask;
    /**
     * Holds the list last passed through syncRecords for modes 1, 2 and 3. It is assigned on the
     * executor thread.
     */
    ArrayList<MissionRecord> missionRecords;
    private AudioRecordOpenHelper audioRecordHelper;
    /**
     * Each network call kind keeps its own handle so that starting a new request of that kind
     * first cancels the previous one if it is still running. Different kinds do not cancel each
     * other.
     */
    private Network.Cancelable recordsCall;
    Network.Cancelable audioUploadCall;
    Network.Cancelable columnCall;
    Network.Cancelable missionCall;
    Network.Cancelable periodCall;
    final String requestTag;
    private Network.Cancelable missionUploadCall;
    private Network.Cancelable periodUploadCall;
    /**
     * Background task shared by finishLoading and loadAndUpload. Whichever of them runs cancels
     * the other's pending task before replacing this field.
     */
    LoadingTask recordLoadTask;
    /**
     * Collects the records returned by the mission and period downloads until finishLoading saves
     * and uploads them. The onPostExecute of finishLoading resets it to null.
     */
    ArrayList<MissionRecord> pendingRecords;
    /**
     * Each flag is set when its download finishes, whatever the outcome. finishLoading runs only
     * once both are true, and both flags are cleared again after the upload step.
     */
    boolean missionLoaded;
    boolean periodLoaded;
    private static SyncManager instance;

    /**
     * The int passed to each method is the sync mode the caller started with. In the shown code, 1
     * and 2 are sync modes, and 3 marks saving followed by uploading; upload results are always
     * reported with 3. onFinish is only called when a background task is cancelled.
     */
    public interface SyncCallback {
        void onStart(int i);

        void onSuccess(int i, String str);

        void onFailure(int i, String str);

        void onFinish(int i);
    }

    /**
     * Creates the instance lazily. A second null check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public SyncManager() {
        this.requestTag = "request_mission";
        this.missionLoaded = false;
        this.periodLoaded = false;
    }

    /**
     * A single worker thread means a later LoadingTask waits for the current one. This matters
     * because saveRecords rewrites the BookMission table as a whole.
     */
    private Executor getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        return this.executor;
    }

    private Gson getGson() {
        if (this.gson == null) {
            this.gson = new Gson();
        }
        return this.gson;
    }

    private RedDotOpenHelper getRedDotHelper() {
        if (this.redDotHelper == null) {
            this.redDotHelper = new RedDotOpenHelper();
        }
        return this.redDotHelper;
    }

    private BookMissionOpenHelper getBookMissionHelper() {
        if (this.bookMissionHelper == null) {
            this.bookMissionHelper = new BookMissionOpenHelper();
        }
        return this.bookMissionHelper;
    }

    private BookTaskOpenHelper getBookTaskHelper() {
        if (this.bookTaskHelper == null) {
            this.bookTaskHelper = new BookTaskOpenHelper();
        }
        return this.bookTaskHelper;
    }

    private BookShelfOpenHelper getBookShelfHelper() {
        if (this.bookShelfHelper == null) {
            this.bookShelfHelper = new BookShelfOpenHelper();
        }
        return this.bookShelfHelper;
    }

    /**
     * Downloads the user's book-task records and passes them to syncRecords with the same mode.
     * Any earlier request of this kind still in flight is cancelled first. onStart is always sent
     * before the user check, so a missing user yields onStart followed by onFailure.
     */
    public void requestRecords(final SyncCallback syncCallback, final int i) {
        Network.Cancelable cancelable = this.recordsCall;
        if (cancelable != null && !cancelable.isCanceled()) {
            this.recordsCall.cancel();
        }
        if (syncCallback != null) {
            syncCallback.onStart(i);
        }
        final User user = UserManager.getInstance().getUser();
        // Without a logged-in user id, no request is sent. The callback, when present, gets a
        // failure message.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (syncCallback != null) {
                syncCallback.onFailure(i, getString(R.string.main_net_no_user_info));
                return;
            }
            return;
        }
        // Describes the GET request to the endpoint named by host(), with the user id as the
        // annotated URL placeholder field.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = false;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "mission_record_url";
            }
        };
        this.recordsCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(final JSONObject data) {
                String msg = "";
                try {
                    msg = data.optString("message");
                    // A missing "code" field defaults to -1, so only an explicit 0 counts as
                    // success. Any other value reports the server's "message", or a generic
                    // failure text when the message is empty.
                    if (data.optInt("code", -1) == 0) {
                        ArrayList<MissionRecord> records = (ArrayList) VolleyManager.sGson.fromJson(data.optString("data"), new TypeToken<List<MissionRecord>>() {
                        }.getType());
                        if (records != null) {
                            // Every record from this endpoint is tagged as a book task, because
                            // finishLoading and loadAndUpload later split records by this type. A
                            // record without task info throws here, and the catch below reports it
                            // as an operation failure.
                            for (int j = 0; j < records.size(); j++) {
                                records.get(j).getTaskInfo().setType(MissionInfo.TYPE_BOOK_TASK);
                            }
                        }
                        // Runs on the network callback. The actual saving happens on the executor
                        // inside syncRecords.
                        SyncManager.this.syncRecords(syncCallback, records, i);
                    } else if (syncCallback != null) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = SyncManager.this.getString(R.string.main_net_fail);
                        }
                        syncCallback.onFailure(i, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (syncCallback != null) {
                        syncCallback.onFailure(i, SyncManager.this.getString(R.string.main_net_operate_exception));
                    }
                }
            }

            @Override
            public void onError(NetworkError ex) {
                if (syncCallback != null) {
                    if (ex instanceof NetworkServerError) {
                        syncCallback.onFailure(i, SyncManager.this.getString(R.string.main_net_server_err));
                    } else if (ex instanceof NetworkTimeoutError) {
                        syncCallback.onFailure(i, SyncManager.this.getString(R.string.main_net_timeout));
                    } else {
                        syncCallback.onFailure(i, SyncManager.this.getString(R.string.main_net_connect_err));
                    }
                }
            }
        });
    }

    private String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    /**
     * Cancels the syncRecords task if one is running and forgets it. recordLoadTask is not
     * touched.
     */
    public void cancelPending() {
        if (this.loadTask != null && !this.loadTask.isCancelled()) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Starts a background save of the given records. Any earlier syncRecords task still running is
     * cancelled first. Mode 1 saves, and mode 2 saves and fills in missing period values. Mode 3
     * saves, reports success as mode 1, then calls loadAndUpload to save again and upload. Any
     * other mode skips saving, and its result is dropped in onPostExecute.
     */
    public synchronized LoadingTask syncRecords(final SyncCallback syncCallback, final ArrayList<MissionRecord> arrayList, final int i) {
        if (this.loadTask != null && !this.loadTask.isCancelled()) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.loadTask = new LoadingTask<ArrayList<MissionRecord>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only mode 2 reports start here. When mode 2 comes through requestRecords,
                // onStart has already been called once there.
                switch (i) {
                    case 2:
                        if (syncCallback != null) {
                            syncCallback.onStart(i);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected ArrayList<MissionRecord> doInBackground(Object... params) {
                switch (i) {
                    case 1:
                    case 3:
                        // The records are saved before the field is replaced, so missionRecords
                        // only points to lists that have already been through saveRecords.
                        SyncManager.this.saveRecords(arrayList, i);
                        SyncManager.this.missionRecords = arrayList;
                        return arrayList;
                    case 2:
                        SyncManager.this.saveRecords(arrayList, i);
                        SyncManager.this.missionRecords = arrayList;
                        if (arrayList != null) {
                            // period tasks: take the period of books read to at least 95 %
                            for (int j = 0; j < arrayList.size(); j++) {
                                if (arrayList.get(j).getDetail() != null && arrayList.get(j).getTaskInfo().getType() == MissionInfo.TYPE_PERIOD_TASK) {
                                    for (int k = 0; k < arrayList.get(j).getDetail().size(); k++) {
                                        // Only entries whose period is still 0 or negative are
                                        // filled. For example, a detail for book "b1" with period
                                        // 0, whose task lists b1 with progress 97 and period 3,
                                        // ends up with period 3. A book at 94 leaves the period at
                                        // 0.
                                        if (arrayList.get(j).getDetail().get(k).period <= 0) {
                                            for (int m = 0; m < arrayList.get(j).getTaskInfo().getBooks().size(); m++) {
                                                if (arrayList.get(j).getTaskInfo().getBooks().get(m).getId().equals(arrayList.get(j).getDetail().get(k).book) && arrayList.get(j).getTaskInfo().getBooks().get(m).getProcess() >= 95) {
                                                    arrayList.get(j).getDetail().get(k).period = arrayList.get(j).getTaskInfo().getBooks().get(m).getPeriod();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return arrayList;
                    default:
                        return arrayList;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (syncCallback != null) {
                    syncCallback.onFinish(i);
                }
            }

            @Override
            protected void onPostExecute(ArrayList<MissionRecord> syncedRecords) {
                super.onPostExecute(syncedRecords);
                // A task cancelled after its background step finished still reaches here. This
                // return keeps it from reporting success or starting an upload.
                if (isCancelled()) {
                    return;
                }
                switch (i) {
                    case 1:
                    case 2:
                        if (syncCallback != null) {
                            syncCallback.onSuccess(i, null);
                            return;
                        }
                        return;
                    case 3:
                        if (syncCallback != null) {
                            // The caller first sees mode 1 success for the save. The upload
                            // outcome follows later with mode 3 from the upload callbacks,
                            // possibly twice: once for book tasks and once for period tasks.
                            syncCallback.onSuccess(1, null);
                        }
                        SyncManager.this.loadAndUpload(syncCallback, i, syncedRecords);
                        return;
                    default:
                        return;
                }
            }
        };
        this.loadTask.executeOnExecutor(getExecutor(), "");
        return this.loadTask;
    }

    /**
     * Merges downloaded records into the local tables. An empty or null list clears the "tasks"
     * red dots unless the mode is 2, and stops there. Otherwise it builds one MissionTaskBook per
     * task-and-book key and rewrites the BookMission table from them. Each book's reading record
     * is replayed into its BookLock to recompute progress. Finally, each record's progress and
     * effective time are aggregated from its books, and red dots are refreshed.
     */
    public synchronized void saveRecords(ArrayList<MissionRecord> arrayList, int i) {
        ArrayList<BookChapter> chapterList;
        if (arrayList == null || arrayList.isEmpty()) {
            if (i != 2) {
                List<RedDot> redDots = getRedDotHelper().getRedDots("tasks");
                if (redDots != null && !redDots.isEmpty()) {
                    getRedDotHelper().deleteInTx(redDots);
                }
            }
            return;
        }
        // Keyed by buildKey(task id, book id), so a book that appears in two tasks gets two
        // separate entries.
        HashMap<String, MissionTaskBook> map = new HashMap<>();
        for (MissionRecord missionRecord : arrayList) {
            if (missionRecord != null) {
                String id = missionRecord.getId();
                MissionInfo taskInfo = missionRecord.getTaskInfo();
                if (taskInfo != null) {
                    ArrayList<BookObj> books = taskInfo.getBooks();
                    if (books != null && books.size() != 0) {
                        for (int j = 0; j < books.size(); j++) {
                            BookObj bookObj = books.get(j);
                            if (bookObj != null && !TextUtils.isEmpty(bookObj.getId())) {
                                String bookId = bookObj.getId();
                                // A book only gets an entry when the detail list has at least j+1
                                // items. The detail at the same position is a fallback that is
                                // replaced just below by the first detail whose book id matches.
                                if (missionRecord.getDetail().size() > j) {
                                    MissionTaskBook detailBook = missionRecord.getDetail().get(j);
                                    String bookRecord = detailBook.bookRecord;
                                    for (MissionTaskBook candidate : missionRecord.getDetail()) {
                                        if (candidate.book.equals(bookId)) {
                                            bookRecord = candidate.bookRecord;
                                            break;
                                        }
                                    }
                                    String key = buildKey(id, bookId);
                                    try {
                                        // Chapters arrive as a JSON string inside the book object.
                                        // Malformed JSON is logged and treated as having no
                                        // chapters.
                                        chapterList = (ArrayList) getGson().fromJson(bookObj.getChapters(), new TypeToken<List<BookChapter>>() {
                                        }.getType());
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        chapterList = null;
                                    }
                                    // The key is already present when the same book is listed
                                    // twice in one task. A null chapter set is created and filled
                                    // from this list. A non-empty set gains the new chapters, or
                                    // is cleared when the new list is empty. An empty set stays
                                    // empty. For example, a set {c1} meeting an empty list becomes
                                    // {}.
                                    MissionTaskBook existing = map.get(key);
                                    if (existing != null) {
                                        existing.taskId = id;
                                        if (existing.bookChapterSet == null) {
                                            existing.bookChapterSet = new HashSet();
                                            if (chapterList == null || chapterList.size() <= 0) {
                                                existing.bookChapterSet.clear();
                                            } else {
                                                for (BookChapter bookChapter : chapterList) {
                                                    if (bookChapter != null) {
                                                        existing.bookChapterSet.add(bookChapter);
                                                    }
                                                }
                                            }
                                        } else if (existing.bookChapterSet.size() != 0) {
                                            if (chapterList != null && chapterList.size() > 0) {
                                                for (BookChapter bookChapter : chapterList) {
                                                    if (bookChapter != null) {
                                                        existing.bookChapterSet.add(bookChapter);
                                                    }
                                                }
                                            } else {
                                                existing.bookChapterSet.clear();
                                            }
                                        }
                                        map.put(key, existing);
                                    } else {
                                        // First time this key is seen: progress and effective time
                                        // come from the task's book object, while the record and
                                        // total come from the matched detail.
                                        MissionTaskBook taskBook = new MissionTaskBook();
                                        taskBook.book = bookId;
                                        taskBook.bookRecord = bookRecord;
                                        taskBook.taskId = missionRecord.getId();
                                        taskBook.process = bookObj.getProcess();
                                        taskBook.effectiveTime = bookObj.getEffectiveTime();
                                        taskBook.bookChapterSet = new HashSet();
                                        taskBook.total = detailBook.total;
                                        Iterator<MissionTaskBook> it = missionRecord.getDetail().iterator();
                                        while (true) {
                                            if (!it.hasNext()) {
                                                break;
                                            }
                                            MissionTaskBook next = it.next();
                                            if (next.book.equals(bookId)) {
                                                taskBook.total = next.total;
                                                break;
                                            }
                                        }
                                        if (chapterList != null && chapterList.size() != 0) {
                                            for (BookChapter bookChapter : chapterList) {
                                                if (bookChapter != null) {
                                                    taskBook.bookChapterSet.add(bookChapter);
                                                }
                                            }
                                        } else {
                                            taskBook.bookChapterSet.clear();
                                        }
                                        map.put(key, taskBook);
                                    }
                                }
                            }
                        }
                        // Second pass over all details of the record. Any entry whose bookRecord
                        // is still empty takes total, record and progress from a detail with the
                        // same book id. Once an entry has a non-empty record, later details no
                        // longer change it.
                        List<MissionTaskBook> detail = missionRecord.getDetail();
                        if (detail != null && detail.size() != 0) {
                            for (MissionTaskBook detailBook : detail) {
                                if (detailBook != null && !TextUtils.isEmpty(detailBook.book)) {
                                    String key = buildKey(id, detailBook.book);
                                    if (map.containsKey(key)) {
                                        MissionTaskBook taskBook = map.get(key);
                                        if (taskBook != null && TextUtils.isEmpty(taskBook.bookRecord)) {
                                            taskBook.total = detailBook.total;
                                            taskBook.bookRecord = detailBook.bookRecord;
                                            taskBook.process = detailBook.process;
                                            map.put(key, taskBook);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Walks the stored BookMission rows. The lookup key is built from the stored row's id and
        // book id. Rows with no map entry for that key are removed from the book collection, and
        // their BookTask row is deleted.
        Iterator<BookMission> missionIterator = getBookMissionHelper().loadAll().iterator();
        while (missionIterator.hasNext()) {
            BookMission storedMission = missionIterator.next();
            if (storedMission != null && !TextUtils.isEmpty(storedMission.getId())) {
                String bookId = storedMission.getBookId();
                String key = buildKey(storedMission.getId(), bookId);
                MissionTaskBook taskBook = map.get(key);
                if (taskBook == null) {
                    BookCollectionManager.getInstance().bookCollection.deleteMission(key);
                    // BookTask ids are the plain concatenation of task id and book id, not the
                    // hashed key. The same form is used when BookTask rows are created further
                    // down.
                    getBookTaskHelper().deleteById(storedMission.getTaskId() + bookId);
                } else {
                    String chapters = storedMission.getChapters();
                    // A map entry without a chapter set skips the chapter comparison, so its
                    // newChapter flag keeps whatever value it already had.
                    if (taskBook.bookChapterSet == null) {
                        taskBook.bookChapterSet = new HashSet();
                    } else {
                        ArrayList<BookChapter> savedChapters = !TextUtils.isEmpty(chapters) ? (ArrayList) getGson().fromJson(storedMission.getChapters(), new TypeToken<List<BookChapter>>() {
                        }.getType()) : null;
                        // Stored chapters are only merged into a set that already has chapters. A
                        // stored row with no chapters empties the set.
                        if (taskBook.bookChapterSet.size() > 0) {
                            if (savedChapters != null && savedChapters.size() != 0) {
                                for (BookChapter bookChapter : savedChapters) {
                                    if (bookChapter != null) {
                                        taskBook.bookChapterSet.add(bookChapter);
                                    }
                                }
                            } else {
                                taskBook.bookChapterSet.clear();
                            }
                        }
                        // The merged chapters are sorted by chapter number and serialised the same
                        // way buildBookMission does. This makes the JSON text comparable with the
                        // stored string. Equal text keeps the stored newChapter flag. Different
                        // text marks new chapters and resets the collection's toast flag for this
                        // key.
                        LinkedList sortedChapters = new LinkedList(taskBook.bookChapterSet);
                        Collections.sort(sortedChapters, new Comparator<BookChapter>() {
                            @Override
                            public int compare(BookChapter chapter, BookChapter other) {
                                return chapter.number.compareTo(other.number);
                            }
                        });
                        if (chapters.equals(getGson().toJson(sortedChapters))) {
                            taskBook.newChapter = storedMission.getNewChapter();
                            map.put(key, taskBook);
                        } else {
                            taskBook.newChapter = true;
                            map.put(key, taskBook);
                            BookCollectionManager.getInstance().bookCollection.setShowToast(key, false);
                        }
                    }
                }
            } else {
                // Rows with no id are only dropped from the loaded list. The deleteAll below
                // clears the table anyway.
                missionIterator.remove();
            }
        }
        // The whole table is cleared and then refilled from the map. After this loop the table
        // holds one row per non-empty key with a non-null entry.
        getBookMissionHelper().deleteAll();
        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                MissionTaskBook taskBook = map.get(key);
                // Order matters for each key. The mission is built from the downloaded values, the
                // reading record is loaded into the lock, and saveBookMission then reads the
                // lock's quotas to recompute progress. Saving before applyBookRecord would store
                // progress from whatever quotas the lock already held.
                BookLock bookLock = new BookLock(key);
                if (!bookLock.isLocked()) {
                    bookLock.setLocked(true);
                }
                if (taskBook != null) {
                    BookMission bookMission = buildBookMission(taskBook);
                    if (!TextUtils.isEmpty(taskBook.bookRecord)) {
                        applyBookRecord(taskBook, bookLock);
                    }
                    saveBookMission(bookMission, bookLock);
                }
            }
        }
        // Red dots are only rebuilt when the table already holds some. With an empty table, no red
        // dots are created here.
        boolean hasRedDots = getRedDotHelper().count() > 0;
        LinkedList<RedDot> redDotList = new LinkedList<>();
        for (MissionRecord record : arrayList) {
            if (record != null) {
                // Keeps the previous effective time and progress before the aggregation below may
                // overwrite them.
                record.setLastReadTime(record.getEffectiveTime());
                record.setLastProcess(record.getProcess());
                MissionInfo recordTaskInfo = record.getTaskInfo();
                if (recordTaskInfo != null) {
                    if (hasRedDots) {
                        RedDot redDot = getRedDotHelper().updateMissionInfo(recordTaskInfo);
                        if (redDot != null) {
                            redDotList.add(redDot);
                        }
                    }
                    ArrayList<BookObj> recordBooks = recordTaskInfo.getBooks();
                    if (recordBooks != null) {
                        List<BookMission> missions = new LinkedList<>();
                        for (BookObj book : recordBooks) {
                            if (book != null) {
                                String key = buildKey(record.getId(), book.getId());
                                // Reloads the row just written and passes it through
                                // saveBookMission again with a fresh lock for the same key. This
                                // recomputes it from the lock's current quotas. A missing row
                                // makes saveBookMission return early and the book is skipped.
                                BookMission mission = getBookMissionHelper().load(key);
                                BookLock lock = new BookLock(key);
                                if (!lock.isLocked()) {
                                    lock.setLocked(true);
                                }
                                saveBookMission(mission, lock);
                                if (mission != null) {
                                    // Null progress or effective time is stored as 0 on the
                                    // mission, so the book and the totals below can read them
                                    // without null checks.
                                    if (mission.getProcess() == null) {
                                        mission.setProcess(0);
                                    }
                                    book.setProcess(mission.getProcess().intValue());
                                    if (mission.getEffectiveTime() == null) {
                                        mission.setEffectiveTime(0L);
                                    }
                                    book.setEffectiveTime(mission.getEffectiveTime().longValue());
                                    missions.add(mission);
                                    // A null chapter JSON becomes an empty list, so the new
                                    // BookTask stores "[]" rather than null.
                                    ArrayList chapters = (ArrayList) getGson().fromJson(book.getChapters(), new TypeToken<List<BookChapter>>() {
                                    }.getType());
                                    if (chapters == null) {
                                        chapters = new ArrayList();
                                    }
                                    String chaptersJson = getGson().toJson(chapters);
                                    BookTask bookTask = getBookTaskHelper().load(record.getId() + book.getId());
                                    // A BookTask is only created when none exists for this task
                                    // and book. Its tips flag is true when the downloaded chapters
                                    // differ from those stored on the mission. An existing
                                    // BookTask is written back unchanged.
                                    if (bookTask == null) {
                                        bookTask = new BookTask(record.getId() + book.getId());
                                        bookTask.setBookId(book.getId());
                                        bookTask.setMissionId(record.getId());
                                        bookTask.setChapters(chaptersJson);
                                        bookTask.setTips(!bookTask.getChapters().equals(mission.getChapters()));
                                    }
                                    // The book object then carries the mission's merged chapter
                                    // list instead of the downloaded one.
                                    book.setChapters(mission.getChapters());
                                    getBookTaskHelper().insertOrReplace(bookTask);
                                }
                            }
                        }
                        // Missions whose total is 0 or missing count in size but not in total.
                        // This scales the record's progress down by the share of books that have a
                        // length. readTxt and effective time are summed over all missions.
                        int size = missions.size();
                        long effectiveTime = 0;
                        long readTxt = 0;
                        long total = 0;
                        int noTotalCount = 0;
                        for (BookMission bookMission : missions) {
                            if (bookMission != null) {
                                if (bookMission.getTotal() != null && bookMission.getTotal().longValue() > 0) {
                                    total += bookMission.getTotal().longValue();
                                } else {
                                    noTotalCount++;
                                }
                                if (bookMission.getReadTxt() != null) {
                                    readTxt += bookMission.getReadTxt().longValue();
                                }
                                if (bookMission.getEffectiveTime() != null) {
                                    effectiveTime += bookMission.getEffectiveTime().longValue();
                                }
                            }
                        }
                        // A sum of 0 leaves the record's effective time as downloaded.
                        if (effectiveTime > 0) {
                            record.setEffectiveTime(effectiveTime);
                        }
                        if (readTxt != 0 && total != 0) {
                            if (readTxt >= total) {
                                // Everything read: for example, with 2 missions and 1 of them
                                // lacking a total, the progress is (2 - 1) * 100 / 2 = 50.
                                record.setProcess(((size - noTotalCount) * 100) / size);
                            } else {
                                // For example, readTxt 400, total 1000, size 2, noTotalCount 1
                                // gives ceil(40 * 1 / 2) = 20. Rounding up means a small positive
                                // amount never shows as 0, and the next line covers the remaining
                                // case.
                                int process = (int) Math.ceil((((readTxt * 100.0d) / total) * (size - noTotalCount)) / size);
                                if (process == 0 && readTxt > 0) {
                                    process = 1;
                                }
                                record.setProcess(process);
                            }
                        }
                    }
                }
            }
        }
        // The old "tasks" red dots are deleted and the rebuilt list is inserted, each in its own
        // transaction.
        if (hasRedDots) {
            List<RedDot> redDots = getRedDotHelper().getRedDots("tasks");
            if (redDots != null && !redDots.isEmpty()) {
                getRedDotHelper().deleteInTx(redDots);
            }
            getRedDotHelper().insertOrReplaceInTx(redDotList);
        }
    }

    /**
     * Replays a downloaded reading record into the book lock. It only acts on a non-empty record
     * that starts with "[" (a JSON array). Versions empty, "0" or "1" are parsed as version-1
     * quotas and need the book file from the shelf to be converted into positions. Version "2"
     * quotas already hold positions and are added directly. Other versions are ignored.
     */
    private void applyBookRecord(MissionTaskBook missionTaskBook, BookLock bookLock) {
        if (missionTaskBook == null || TextUtils.isEmpty(missionTaskBook.book) || TextUtils.isEmpty(missionTaskBook.bookRecord) || !missionTaskBook.bookRecord.startsWith("[") || bookLock == null) {
            return;
        }
        if (isLegacyVersion(missionTaskBook.version)) {
            List<BookTaskQuotaVersion1> list = (List) getGson().fromJson(missionTaskBook.bookRecord, new TypeToken<List<BookTaskQuotaVersion1>>() {
            }.getType());
            BookShelf bookShelf = getBookShelfHelper().load(missionTaskBook.book);
            // Without a shelf entry or file path, the version-1 record cannot be placed, so it is
            // skipped.
            if (bookShelf == null || TextUtils.isEmpty(bookShelf.getPath())) {
                return;
            }
            List<BookTextPositionQuota> quotas = FBReaderHelper.toTextPositionQuotas(list);
            try {
                // Failing to read the book is logged and ignored, and the lock keeps whatever
                // quotas it had.
                bookLock.load(BaseApplication.getInstance(), bookShelf.getPath(), quotas);
                return;
            } catch (BookReadingException e) {
                e.printStackTrace();
                return;
            }
        }
        if (missionTaskBook.version.equals("2")) {
            Log.d("bookRecord:", missionTaskBook.bookRecord);
            for (BookTaskQuota bookTaskQuota : (List<BookTaskQuota>) getGson().fromJson(missionTaskBook.bookRecord, new TypeToken<List<BookTaskQuota>>() {
            }.getType())) {
                if (bookTaskQuota != null) {
                    // Each quota's start and end become a text offset in the book plus a
                    // three-part fixed position. Its time field becomes the quota's seconds.
                    BookTextPositionQuota bookTextPositionQuota = new BookTextPositionQuota();
                    bookTextPositionQuota.startTextPositionInBook = bookTaskQuota.ts;
                    bookTextPositionQuota.startZLTextPosition = new ZLTextFixedPosition(bookTaskQuota.sp, bookTaskQuota.se, bookTaskQuota.sc);
                    bookTextPositionQuota.endTextPositionInBook = bookTaskQuota.te;
                    bookTextPositionQuota.endZLTextPosition = new ZLTextFixedPosition(bookTaskQuota.ep, bookTaskQuota.ee, bookTaskQuota.ec);
                    bookTextPositionQuota.seconds = bookTaskQuota.t;
                    bookLock.addQuota(bookTextPositionQuota);
                }
            }
        }
    }

    /**
     * Turns a merged MissionTaskBook into a BookMission row with the hashed key as id. The result
     * is null when the book id is empty.
     */
    private BookMission buildBookMission(MissionTaskBook missionTaskBook) {
        if (missionTaskBook == null || TextUtils.isEmpty(missionTaskBook.book)) {
            return null;
        }
        String key = buildKey(missionTaskBook.taskId, missionTaskBook.book);
        BookMission bookMission = new BookMission(key);
        bookMission.setBookId(missionTaskBook.book);
        bookMission.setTaskId(missionTaskBook.taskId);
        if (missionTaskBook.bookChapterSet == null) {
            missionTaskBook.bookChapterSet = new HashSet();
        }
        // Chapters are sorted by number before serialising so the stored JSON does not depend on
        // HashSet order. saveRecords compares this text directly.
        LinkedList sortedChapters = new LinkedList(missionTaskBook.bookChapterSet);
        Collections.sort(sortedChapters, new Comparator<BookChapter>() {
            @Override
            public int compare(BookChapter chapter, BookChapter other) {
                return chapter.number.compareTo(other.number);
            }
        });
        bookMission.setChapters(getGson().toJson(sortedChapters));
        // A book with no reading record is stored as version "2". A book with a record keeps its
        // version, or "1" if none is set.
        if (TextUtils.isEmpty(missionTaskBook.bookRecord)) {
            bookMission.setVersion("2");
        } else {
            bookMission.setVersion(TextUtils.isEmpty(missionTaskBook.version) ? "1" : missionTaskBook.version);
        }
        bookMission.setTotal(missionTaskBook.total);
        bookMission.setProcess(missionTaskBook.process);
        bookMission.setEffectiveTime(missionTaskBook.effectiveTime);
        // Derived read length, for example total 5000 at progress 37 gives 5000 * 37 / 100 = 1850.
        // The division is integer, so it rounds down.
        bookMission.setReadTxt((missionTaskBook.total * missionTaskBook.process) / 100L);
        bookMission.setNewChapter(missionTaskBook.newChapter);
        return bookMission;
    }

    /**
     * Writes the mission, first recomputing progress from the lock when the lock holds read
     * quotas. The quotas are serialised back in the mission's version format. When the lock also
     * knows the book length, total, read length, progress and effective time are taken from the
     * quotas. Without read quotas, the row is stored as it came in.
     */
    private void saveBookMission(BookMission bookMission, BookLock bookLock) {
        if (bookMission == null || bookLock == null) {
            return;
        }
        long totalLength = bookLock.getTotalLength();
        List<BookTextPositionQuota> readQuotas = bookLock.getReadQuotas();
        if (readQuotas != null && readQuotas.size() > 0) {
            String version = bookMission.getVersion();
            if (isLegacyVersion(version)) {
                bookMission.setBookRecord(BookTaskQuotaVersion1.fromTaskRecordNative(readQuotas));
            } else if (version.equals("2")) {
                bookMission.setBookRecord(BookTaskQuota.fromTaskRecordNative(readQuotas));
            }
            if (totalLength > 0) {
                long readLength = 0;
                long seconds = 0;
                for (BookTextPositionQuota bookTextPositionQuota : readQuotas) {
                    // Each quota covers both its start and end position, hence the +1. For
                    // example, [0,99] and [100,199] add up to 200. Overlapping quotas are counted
                    // twice, and the min below caps the sum at the book length.
                    readLength += (long) (bookTextPositionQuota.endTextPositionInBook - bookTextPositionQuota.startTextPositionInBook + 1);
                    seconds += bookTextPositionQuota.seconds;
                }
                long readTxt = Math.min(readLength, totalLength);
                // at 90 % or more, reading up to the last paragraphs counts as finished
                if ((100 * readTxt) / totalLength >= 90) {
                    List<BookTextPositionQuota> bookQuotas = bookLock.getBookQuotas();
                    if (bookQuotas != null && bookQuotas.size() > 0) {
                        // Compares where the last read quota ends with where the book's last quota
                        // ends. For example, total 1000 and readTxt 920 is 92 %. If the book ends
                        // at 999 and the last read ends at 992, the gap of 7 is within 10, so
                        // readTxt becomes 1000 and progress becomes 100.
                        BookTextPositionQuota lastRead = readQuotas.get(readQuotas.size() - 1);
                        if (bookQuotas.get(bookQuotas.size() - 1).endTextPositionInBook - lastRead.endTextPositionInBook <= 10) {
                            readTxt = totalLength;
                        }
                    }
                }
                // Rounded up, and any positive reading gives at least 1 %. For example, 3 of 1000
                // gives ceil(0.3) = 1.
                int process = (int) Math.ceil((readTxt * 100.0d) / totalLength);
                if (process == 0 && readTxt > 0) {
                    process = 1;
                }
                bookMission.setTotal(totalLength);
                bookMission.setReadTxt(readTxt);
                bookMission.setProcess(process);
                // Effective time never goes down. It is the larger of the quotas' summed seconds
                // and the value already on the mission.
                bookMission.setEffectiveTime(Math.max(seconds, bookMission.getEffectiveTime() != null ? bookMission.getEffectiveTime().longValue() : 0L));
            }
        }
        getBookMissionHelper().insertOrReplace(bookMission);
    }

    /**
     * Empty or null, "0" and "1" are all treated as the first record format. Only "2" is handled
     * as the newer one.
     */
    private boolean isLegacyVersion(String version) {
        return TextUtils.isEmpty(version) || version.equals("0") || version.equals("1");
    }

    /**
     * Builds the upload body from the locally stored BookMission rows, not from the downloaded
     * values. Each record becomes an object with id, user, progress, effective time, per-book
     * detail and an MD5 signature. Books without a stored mission are left out. A record with no
     * detail left is skipped. The result is null for a null list, when nothing remains, or on any
     * exception.
     */
    private JSONArray buildPostData(User user, ArrayList<MissionRecord> arrayList) {
        String signSource;
        try {
            if (arrayList == null) {
                return null;
            }
            JSONArray result = new JSONArray();
            Iterator<MissionRecord> recordIterator = arrayList.iterator();
            while (recordIterator.hasNext()) {
                MissionRecord record = recordIterator.next();
                if (record != null) {
                    JSONObject recordJson = new JSONObject();
                    recordJson.put("id", record.getId());
                    recordJson.put("user", user.getUid());
                    JSONArray details = new JSONArray();
                    MissionInfo taskInfo = record.getTaskInfo();
                    long effectiveTime = 0;
                    long total = 0;
                    long readTxt = 0;
                    if (taskInfo != null && taskInfo.getBooks() != null) {
                        Iterator<BookObj> bookIterator = taskInfo.getBooks().iterator();
                        while (bookIterator.hasNext()) {
                            BookObj bookObj = bookIterator.next();
                            if (bookObj != null && !TextUtils.isEmpty(bookObj.getId())) {
                                BookMission mission = getBookMissionHelper().load(buildKey(record.getId(), bookObj.getId()));
                                if (mission != null) {
                                    try {
                                        JSONObject bookJson = new JSONObject();
                                        bookJson.put("book", mission.getBookId());
                                        // Progress above 99 is sent as 100. A null progress or
                                        // effective time is not caught by the JSONException
                                        // handler. It reaches the outer catch, and the whole call
                                        // returns null.
                                        bookJson.put("process", mission.getProcess() > 99 ? 100 : mission.getProcess());
                                        bookJson.put("effectiveTime", mission.getEffectiveTime());
                                        effectiveTime += mission.getEffectiveTime().longValue();
                                        String version = mission.getVersion();
                                        // Newer versions are sent as "v" with their own value.
                                        // Legacy versions, or a record containing
                                        // "reading_available_time", are sent as "version" "1".
                                        if (!isLegacyVersion(version) && (mission.getBookRecord() == null || !mission.getBookRecord().contains("reading_available_time"))) {
                                            bookJson.put("v", mission.getVersion());
                                        } else {
                                            bookJson.put("version", "1");
                                        }
                                        // progress without a reading record: the whole task is skipped
                                        if (TextUtils.isEmpty(mission.getBookRecord()) && mission.getProcess().intValue() > 0) {
                                            // The record's whole detail is dropped, so the record
                                            // is not sent at all. Books after this one are not
                                            // examined.
                                            details = null;
                                            break;
                                        }
                                        bookJson.put("bookRecord", mission.getBookRecord());
                                        bookJson.put("total", mission.getTotal());
                                        total += mission.getTotal().longValue();
                                        // Read length is estimated from the sent progress. For
                                        // example, progress 45 on total 2000 adds 900, and the
                                        // fractional part is truncated.
                                        readTxt = (long) (readTxt + bookJson.getInt("process") * mission.getTotal().longValue() / 100.0f);
                                        details.put(bookJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if (details != null && details.length() != 0) {
                        double read = readTxt * 1.0d;
                        double totalValue = total;
                        Double.isNaN(totalValue);
                        // Task progress is the read share of all totals. For example, 900 of 2000
                        // is 45 %. Anything between 0 and 1 % is raised to 1, anything above 99 %
                        // becomes 100, and the rest is rounded up.
                        double percent = (read / totalValue) * 100.0d;
                        if (percent > 0.0d && percent < 1.0d) {
                            percent = 1.0d;
                        } else if (percent > 99.0d) {
                            percent = 100.0d;
                        }
                        int process = (int) Math.ceil(percent);
                        recordJson.put("process", process);
                        recordJson.put("effectiveTime", effectiveTime);
                        recordJson.put("detail", details);
                        String detailString = String.valueOf(details);
                        // signature: MD5 of process + detail + key + detail
                        signSource = process + detailString + AesFileCipher.key + detailString;
                        // The signature is computed over the same detail text that is put in the
                        // body, so the order of detail objects affects it.
                        recordJson.put("md5", EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(signSource));
                        result.put(recordJson);
                    }
                }
            }
            if (result == null || result.length() == 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches the recommended-reading records and uploads their progress to the recommend
     * endpoint. future.get() waits for the response on the calling thread. Failures are only
     * logged, and no user means nothing is sent.
     */
    public void fetchRecommendList(RecycledNetwork network) {
        final User currentUser = UserManager.getInstance().getUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return;
        }
        NetworkFuture future = network.connect(new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();
            boolean expired = false;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_recommend_read_list";
            }
        });
        try {
            String response = future.get();
            if (TextUtils.isEmpty(response)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code", -1) == 0) {
                ArrayList<MissionRecord> records = (ArrayList) VolleyManager.sGson.fromJson(jsonObject.optString("data"), new TypeToken<List<MissionRecord>>() {
                }.getType());
                if (records != null) {
                    // The code 100008 routes uploadRecords to the recommend endpoint and triggers
                    // its refresh broadcast.
                    uploadRecords(network, currentUser, records, 100008);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends stored progress for the given records and waits for the reply on the calling thread.
     * The code 100008 selects the recommend endpoint, and any other value selects the mission
     * endpoint. Nothing is sent when buildPostData has nothing to send. Exceptions are logged.
     */
    public void uploadRecords(RecycledNetwork network, User user, ArrayList<MissionRecord> arrayList, final int url) {
        final String httpUrl;
        final JSONArray postData = buildPostData(user, arrayList);
        if (postData == null || postData.length() == 0) {
            return;
        }
        if (100008 == url) {
            httpUrl = "recommend_read_update_url";
        } else {
            httpUrl = "upload_mission_record_url";
        }
        NetworkFuture future = network.connect(new UrlDeclaredJsonEntity() {
            JSONArray jsonArray = postData;

            @Override
            public boolean isJsonArray() {
                return true;
            }

            @Override
            public String host() {
                return httpUrl;
            }
        });
        try {
            LogUtils2.log("zsb", "upload request body=" + postData);
            String response = future.get();
            if (!TextUtils.isEmpty(response)) {
                new JSONObject(response).optInt("code", -1);
                // For the recommend endpoint, any non-empty reply sends a local BOOK_INFO_REFRESH
                // broadcast, whatever code the reply carries.
                if (100008 == url) {
                    Intent intent = new Intent();
                    intent.setAction("BOOK_INFO_REFRESH");
                    LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads book-task progress built by buildPostData. An earlier call still in flight is
     * cancelled first. All callbacks use mode 3. A missing user reports failure. An empty body
     * reports success with an empty message, because there was nothing to send.
     */
    public void uploadMissionRecords(final SyncCallback callback, ArrayList<MissionRecord> missionRecords) {
        Network.Cancelable cancelable = this.missionUploadCall;
        if (cancelable != null && !cancelable.isCanceled()) {
            this.missionUploadCall.cancel();
        }
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (callback != null) {
                callback.onFailure(3, getString(R.string.main_net_no_user_info));
                return;
            }
            return;
        }
        final JSONArray postData = buildPostData(user, missionRecords);
        if (postData == null || postData.length() == 0) {
            if (callback != null) {
                callback.onSuccess(3, "");
                return;
            }
            return;
        }
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            JSONArray jsonArray = postData;

            @Override
            public boolean isJsonArray() {
                return true;
            }

            @Override
            public String host() {
                return "upload_mission_record_url";
            }
        };
        this.missionUploadCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtils2.log("zsb", "upload mission async =" + data.toString());
                LogUtils2.log("zsb 传递数据", postData.toString());
                // Only an explicit code 0 counts as success. Any other or missing code reports an
                // upload failure.
                if (data.optInt("code", -1) == 0) {
                    if (callback != null) {
                        callback.onSuccess(3, SyncManager.this.getString(R.string.main_mission_upload_success));
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailure(3, SyncManager.this.getString(R.string.main_mission_upload_fail));
                }
            }

            @Override
            public void onError(NetworkError ex) {
                // A server error reports an upload failure, a timeout reports the timeout text,
                // and anything else reports a connection error.
                if (callback != null) {
                    if (ex instanceof NetworkServerError) {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_mission_upload_fail));
                    } else if (ex instanceof NetworkTimeoutError) {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_net_timeout));
                    } else {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_net_connect_err));
                    }
                }
            }
        });
    }

    /**
     * Same flow as uploadMissionRecords, sent to the period-record endpoint. It has its own cancel
     * handle, so a mission upload and a period upload can run at the same time.
     */
    public void uploadPeriodRecords(final SyncCallback callback, ArrayList<MissionRecord> missionRecords) {
        Network.Cancelable cancelable = this.periodUploadCall;
        if (cancelable != null && !cancelable.isCanceled()) {
            this.periodUploadCall.cancel();
        }
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (callback != null) {
                callback.onFailure(3, getString(R.string.main_net_no_user_info));
                return;
            }
            return;
        }
        final JSONArray postData = buildPostData(user, missionRecords);
        if (postData == null || postData.length() == 0) {
            if (callback != null) {
                callback.onSuccess(3, "");
                return;
            }
            return;
        }
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            JSONArray jsonArray = postData;

            @Override
            public boolean isJsonArray() {
                return true;
            }

            @Override
            public String host() {
                return "update_period_record_url";
            }
        };
        this.periodUploadCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtils2.log("zsb", "upload mission async =" + data.toString());
                if (data.optInt("code", -1) == 0) {
                    if (callback != null) {
                        callback.onSuccess(3, SyncManager.this.getString(R.string.main_mission_upload_success));
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailure(3, SyncManager.this.getString(R.string.main_mission_upload_fail));
                }
            }

            @Override
            public void onError(NetworkError ex) {
                if (callback != null) {
                    if (ex instanceof NetworkServerError) {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_mission_upload_fail));
                    } else if (ex instanceof NetworkTimeoutError) {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_net_timeout));
                    } else {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_net_connect_err));
                    }
                }
            }
        });
    }

    /**
     * While the field is null, a new helper is returned on each call. No code in this class
     * assigns the field.
     */
    public AudioRecordOpenHelper getAudioRecordHelper() {
        return this.audioRecordHelper == null ? new AudioRecordOpenHelper() : this.audioRecordHelper;
    }

    /**
     * Downloads the user's audio tasks and merges the server's per-part play records with local
     * AudioRecord rows. It recomputes times and progress per audio and per task, signs each task
     * and passes the list to uploadAudioMissions. A missing user returns without calling the
     * callback. Download errors are ignored, and parsing failures report mode 3 failure.
     */
    public void requestAudioColumnMissions(final SyncCallback callback) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = false;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_audio_column_mission";
            }
        };
        Network.Cancelable cancelable = this.columnCall;
        if (cancelable != null && !cancelable.isCanceled()) {
            this.columnCall.cancel();
        }
        this.columnCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    ArrayList<AudioMissionRecordSubmitJson> submitList = new ArrayList<>();
                    StudyEventAudioMissionJsonBean missionBean = new Gson().fromJson(data.toString(), StudyEventAudioMissionJsonBean.class);
                    // An unsuccessful response stops here, with no upload and no callback.
                    if (!missionBean.isSuccess()) {
                        return;
                    }
                    Iterator<StudyEventAudioMissionJsonBean.DataBean> dataIterator = missionBean.getData().iterator();
                    while (dataIterator.hasNext()) {
                        StudyEventAudioMissionJsonBean.DataBean dataBean = dataIterator.next();
                        List<AudioMissionRecordSubmitJson.DetailBean> submitDetails = new ArrayList<>();
                        int actualTime = 0;
                        int effectiveTime = 0;
                        int total = 0;
                        for (int index = 0; index < dataBean.getDetail().size(); index++) {
                            // The check does not depend on the index. When a task has fewer audios
                            // than details, every detail is skipped, and the task is sent with an
                            // empty detail list and zero totals.
                            if (dataBean.getTask().getAudios().size() < dataBean.getDetail().size()) {
                                continue;
                            }
                            StudyEventAudioMissionJsonBean.DataBean.DetailBean detail = dataBean.getDetail().get(index);
                            // The audio at the same position is a fallback. The audio whose id
                            // matches the detail replaces it.
                            String parts = dataBean.getTask().getAudios().get(index).getParts();
                            for (StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio : dataBean.getTask().getAudios()) {
                                if (audio.getId().equals(detail.getAudio())) {
                                    parts = audio.getParts();
                                    break;
                                }
                            }
                            // The parts string is a JSON list of rank strings, one per part of the
                            // audio, and each one is looked up locally below.
                            List<String> rankList = new Gson().fromJson(parts, new TypeToken<List<String>>() {
                            }.getType());
                            List<AudioRecordJsonBean> rankRecords = new ArrayList<>();
                            int detailTotal = 0;
                            int detailActualTime = 0;
                            int detailEffectiveTime = 0;
                            for (int rankIndex = 0; rankIndex < rankList.size(); rankIndex++) {
                                String rank = rankList.get(rankIndex);
                                // Local play records are keyed by plain concatenation of user id,
                                // task id, audio id and rank.
                                AudioRecord audioRecord = SyncManager.this.getAudioRecordHelper().load(UserManager.getInstance().getUser().getUid() + dataBean.getTask().getId() + detail.getAudio() + rank);
                                AudioRecordJsonBean recordBean = new AudioRecordJsonBean();
                                List<AudioRecordJsonBean> savedRecords = new Gson().fromJson(detail.getAudioRecord(), new TypeToken<List<AudioRecordJsonBean>>() {
                                }.getType());
                                // With a local record, actual and effective time are the larger of
                                // the server's value and the local one, while current and total
                                // time come from the local record. Without one, the server's
                                // values are used, or zeros when the server sent none. The server
                                // list is read by rank index, so it must have an entry for each
                                // rank.
                                if (audioRecord != null) {
                                    recordBean.setRank(audioRecord.getAudioRank());
                                    int savedActualTime;
                                    if (savedRecords == null) {
                                        savedActualTime = 0;
                                    } else {
                                        savedActualTime = savedRecords.get(rankIndex).getActualTime();
                                    }
                                    recordBean.setActualTime(Math.max(savedActualTime, (int) audioRecord.getActualTime()));
                                    recordBean.setEffectiveTime(Math.max(savedRecords == null ? 0 : savedRecords.get(rankIndex).getEffectiveTime(), (int) audioRecord.getEffectiveTime()));
                                    recordBean.setCurrentTime(audioRecord.getCurrentTime());
                                    recordBean.setTotalTime((int) audioRecord.getTotalTime());
                                } else {
                                    recordBean.setRank(rank);
                                    recordBean.setActualTime(Math.max(savedRecords == null ? 0 : savedRecords.get(rankIndex).getActualTime(), 0));
                                    recordBean.setEffectiveTime(Math.max(savedRecords == null ? 0 : savedRecords.get(rankIndex).getEffectiveTime(), 0));
                                    recordBean.setCurrentTime(savedRecords == null ? "0" : savedRecords.get(rankIndex).getCurrentTime());
                                    recordBean.setTotalTime(savedRecords == null ? 0 : savedRecords.get(rankIndex).getTotalTime());
                                }
                                detailActualTime += recordBean.getActualTime();
                                detailEffectiveTime += recordBean.getEffectiveTime();
                                detailTotal += recordBean.getTotalTime();
                                rankRecords.add(recordBean);
                            }
                            AudioMissionRecordSubmitJson.DetailBean submitDetail = new AudioMissionRecordSubmitJson.DetailBean();
                            submitDetail.setAudioRecord(new Gson().toJson(rankRecords));
                            // The audio's total is replaced by the sum of its parts. Actual and
                            // effective time keep the larger of the old value and the new sum.
                            detail.setTotal(detailTotal);
                            detail.setActualTime(Math.max(detail.getActualTime(), detailActualTime));
                            detail.setEffectiveTime(Math.max(detail.getEffectiveTime(), detailEffectiveTime));
                            if (detail.getTotal() > 0) {
                                // Progress is the larger of the old value and effective time over
                                // total, in percent. It is formatted to two decimals with US
                                // symbols so that Float.valueOf can parse it, truncated to int,
                                // and capped at 100. For example, effective 45 and total 60 gives
                                // 75.00, so 75.
                                detail.setProcess((int) Float.valueOf(new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(Math.max(detail.getProcess(), ((detail.getEffectiveTime() * 1.0f) / detail.getTotal()) * 100.0f))).floatValue());
                                if (detail.getProcess() > 100) {
                                    detail.setProcess(100);
                                }
                            }
                            detail.setVersion("2");
                            int process = detail.getProcess() / 100;
                            actualTime += detail.getActualTime();
                            effectiveTime += detail.getEffectiveTime();
                            total += detail.getTotal();
                            submitDetail.setAudio(detail.getAudio());
                            submitDetail.setActualTime(detail.getActualTime());
                            submitDetail.setEffectiveTime(detail.getEffectiveTime());
                            submitDetail.setTotal(detail.getTotal());
                            submitDetail.setProcess(detail.getProcess());
                            submitDetail.setVersion("2");
                            submitDetails.add(submitDetail);
                        }
                        int playedCount = 0;
                        dataBean.setActualTime(Math.max(dataBean.getActualTime(), actualTime));
                        dataBean.setEffectiveTime(Math.max(dataBean.getEffectiveTime(), effectiveTime));
                        // count the audios that have been played at least once
                        for (StudyEventAudioMissionJsonBean.DataBean.DetailBean detail : dataBean.getDetail()) {
                            // An audio counts as played when any local record for this task and
                            // audio id has a positive total time. The break stops each audio from
                            // being counted twice.
                            for (AudioRecord audioRecord : SyncManager.this.getAudioRecordHelper().loadAll()) {
                                if (detail.getAudio().equals(audioRecord.getAudioId()) && dataBean.getTask().getId().equals(audioRecord.getTaskId()) && audioRecord.getTotalTime() > 0.0d) {
                                    playedCount++;
                                    break;
                                }
                            }
                        }
                        DecimalFormat format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        // Task progress is the effective share of total time, scaled by the share
                        // of audios played, and rounded to two decimals. For example, effective
                        // 300, total 600, one of two audios played gives 0.5 * 1 / 2 = 0.25, so
                        // 25. Above 1 gives 100. Otherwise progress never drops below its old
                        // value.
                        double ratio = effectiveTime * 1.0d / total * playedCount / dataBean.getDetail().size();
                        String ratioText = format.format(ratio);
                        if (Double.valueOf(ratioText) > 1.0d) {
                            dataBean.setProcess(100);
                        } else {
                            dataBean.setProcess(Math.max(dataBean.getProcess(), (int) Math.round(Double.valueOf(ratioText).doubleValue() * 100.0d)));
                        }
                        AudioMissionRecordSubmitJson audioMissionRecordSubmitJson = new AudioMissionRecordSubmitJson();
                        audioMissionRecordSubmitJson.setId(dataBean.getId());
                        audioMissionRecordSubmitJson.setProcess(dataBean.getProcess());
                        audioMissionRecordSubmitJson.setActualTime(dataBean.getActualTime());
                        audioMissionRecordSubmitJson.setEffectiveTime(dataBean.getEffectiveTime());
                        audioMissionRecordSubmitJson.setDetail(submitDetails);
                        String detailString = new JSONArray(SyncManager.this.getGson().toJson(audioMissionRecordSubmitJson.getDetail())).toString();
                        // Same signing pattern as buildPostData, over the task's progress and the
                        // JSON text of its detail list.
                        audioMissionRecordSubmitJson.setMd5(EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(audioMissionRecordSubmitJson.getProcess() + detailString + AesFileCipher.key + detailString));
                        audioMissionRecordSubmitJson.setUser(user.getUid());
                        submitList.add(audioMissionRecordSubmitJson);
                    }
                    SyncManager.this.uploadAudioMissions(submitList, callback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(3, SyncManager.this.getString(R.string.main_net_operate_exception));
                    }
                }
            }

            @Override
            public void onError(NetworkError ex) {
            }
        });
    }

    /**
     * Sends the signed audio tasks as one JSON array. Items that fail JSON conversion are logged
     * and left out. An earlier audio upload still running is cancelled. A successful response
     * reports mode 3 success and any other response reports failure. Network errors are only
     * logged, and the callback is not called.
     */
    private void uploadAudioMissions(List<AudioMissionRecordSubmitJson> list, final SyncCallback callback) {
        final JSONArray postData = new JSONArray();
        Iterator<AudioMissionRecordSubmitJson> it = list.iterator();
        while (it.hasNext()) {
            try {
                postData.put(new JSONObject(getGson().toJson(it.next())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            JSONArray jsonArray = postData;

            @Override
            public boolean isJsonArray() {
                return true;
            }

            @Override
            public String host() {
                return "upload_audio_mission_record_url";
            }
        };
        Network.Cancelable cancelable = this.audioUploadCall;
        if (cancelable != null && !cancelable.isCanceled()) {
            this.audioUploadCall.cancel();
        }
        this.audioUploadCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                BaseResponse baseResponse = SyncManager.this.getGson().fromJson(data.toString(), BaseResponse.class);
                if (baseResponse.isSuccess()) {
                    Log.d("", "success");
                    if (callback != null) {
                        callback.onSuccess(3, SyncManager.this.getString(R.string.main_mission_upload_success));
                    }
                } else if (callback != null) {
                    callback.onFailure(3, SyncManager.this.getString(R.string.main_mission_upload_fail));
                }
            }

            @Override
            public void onError(NetworkError ex) {
                Log.d("", ex.toString());
            }
        });
    }

    /**
     * The first call keeps the given list itself, even if it is null. Later calls append to that
     * list, so the first caller's list is modified. A null list after the first is ignored.
     */
    public void addPendingRecords(ArrayList<MissionRecord> records) {
        if (this.pendingRecords == null) {
            this.pendingRecords = records;
        } else {
            if (records == null) {
                return;
            }
            this.pendingRecords.addAll(records);
        }
    }

    /**
     * Downloads book-task records into pendingRecords. Every outcome, including no user, a bad
     * code, an exception or a network error, sets missionLoaded. Whichever of this method and
     * loadPeriodRecords finishes second then calls finishLoading. Both must be called for
     * finishLoading to run.
     */
    public void loadMissionRecords() {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            this.missionLoaded = true;
            if (this.missionLoaded && this.periodLoaded) {
                finishLoading();
                return;
            }
            return;
        }
        Network.Cancelable cancelable = this.missionCall;
        if (cancelable != null && !cancelable.isCanceled()) {
            this.missionCall.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = false;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "mission_record_url";
            }
        };
        // Creates the network instance here if it does not exist yet and the application object is
        // available.
        if (Network.getInstance() == null && BaseApplication.getInstance() != null) {
            Network.newInstance(BaseApplication.getInstance());
        }
        this.missionCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (data.optInt("code", -1) == 0) {
                        ArrayList<MissionRecord> records = (ArrayList) VolleyManager.sGson.fromJson(data.optString("data"), new TypeToken<List<MissionRecord>>() {
                        }.getType());
                        if (records != null) {
                            for (int i = 0; i < records.size(); i++) {
                                // Tagged as book tasks so the split after saving sends them to the
                                // mission upload.
                                records.get(i).getTaskInfo().setType(MissionInfo.TYPE_BOOK_TASK);
                            }
                        }
                        SyncManager.this.addPendingRecords(records);
                        SyncManager.this.missionLoaded = true;
                        if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                            SyncManager.this.finishLoading();
                        }
                    } else {
                        SyncManager.this.missionLoaded = true;
                        if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                            SyncManager.this.finishLoading();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncManager.this.missionLoaded = true;
                    if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                        SyncManager.this.finishLoading();
                    }
                }
            }

            @Override
            public void onError(NetworkError ex) {
                SyncManager.this.missionLoaded = true;
                if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                    SyncManager.this.finishLoading();
                }
            }
        });
    }

    /**
     * Same flow as loadMissionRecords for period-task records. It sets periodLoaded, and its
     * records are tagged as period tasks.
     */
    public void loadPeriodRecords() {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            this.periodLoaded = true;
            if (this.missionLoaded && this.periodLoaded) {
                finishLoading();
                return;
            }
            return;
        }
        if (this.periodCall != null && !this.periodCall.isCanceled()) {
            this.periodCall.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = false;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "period_task_record_url";
            }
        };
        this.periodCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (data.optInt("code", -1) == 0) {
                        ArrayList<MissionRecord> records = (ArrayList) VolleyManager.sGson.fromJson(data.optString("data"), new TypeToken<List<MissionRecord>>() {
                        }.getType());
                        if (records != null) {
                            for (int i = 0; i < records.size(); i++) {
                                // Tagged as period tasks, so the split after saving sends them to
                                // the period upload.
                                records.get(i).getTaskInfo().setType(MissionInfo.TYPE_PERIOD_TASK);
                            }
                        }
                        SyncManager.this.addPendingRecords(records);
                        SyncManager.this.periodLoaded = true;
                        if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                            SyncManager.this.finishLoading();
                        }
                    } else {
                        SyncManager.this.periodLoaded = true;
                        if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                            SyncManager.this.finishLoading();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncManager.this.periodLoaded = true;
                    if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                        SyncManager.this.finishLoading();
                    }
                }
            }

            @Override
            public void onError(NetworkError ex) {
                SyncManager.this.periodLoaded = true;
                if (SyncManager.this.missionLoaded && SyncManager.this.periodLoaded) {
                    SyncManager.this.finishLoading();
                }
            }
        });
    }

    /**
     * Saves the collected pendingRecords in the background with mode 1. On the main thread it then
     * splits them by task type and uploads each group without a callback. The loaded flags and
     * pendingRecords are reset only after a normal finish. A cancelled task leaves them as they
     * were.
     */
    public void finishLoading() {
        LoadingTask loadingTask = this.recordLoadTask;
        if (loadingTask != null && !loadingTask.isCancelled()) {
            this.recordLoadTask.cancel(true);
            this.recordLoadTask = null;
        }
        this.recordLoadTask = new LoadingTask<ArrayList<MissionRecord>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<MissionRecord> doInBackground(Object... params) {
                try {
                    ArrayList<MissionRecord> records = SyncManager.this.pendingRecords;
                    if (records == null) {
                        return null;
                    }
                    // Exceptions from saving are logged, and the result is null. The uploads below
                    // then receive empty lists and send nothing.
                    SyncManager.getInstance().saveRecords(records, 1);
                    return records;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<MissionRecord> arrayList) {
                super.onPostExecute(arrayList);
                if (isCancelled()) {
                    return;
                }
                ArrayList missionList = new ArrayList();
                ArrayList periodList = new ArrayList();
                if (arrayList != null) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Every type other than a book task goes to the period list.
                        if (arrayList.get(i).getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK) {
                            missionList.add(arrayList.get(i));
                        } else {
                            periodList.add(arrayList.get(i));
                        }
                    }
                }
                SyncManager.this.uploadMissionRecords(null, missionList);
                SyncManager.this.uploadPeriodRecords(null, periodList);
                // Clearing the flags makes the next pair of loadMissionRecords and
                // loadPeriodRecords calls wait for both downloads again.
                SyncManager.this.periodLoaded = false;
                SyncManager.this.missionLoaded = false;
                SyncManager.this.pendingRecords = null;
            }
        };
        this.recordLoadTask.executeOnExecutor(getExecutor(), "");
    }

    /**
     * Saves the given records with mode 1 in the background, then uploads book tasks and period
     * tasks using the caller's callback. onStart is called from doInBackground, so it runs on the
     * executor thread and not the main thread. pendingRecords is left untouched.
     */
    public void loadAndUpload(final SyncCallback callback, final int i, final ArrayList<MissionRecord> records) {
        LoadingTask loadingTask = this.recordLoadTask;
        if (loadingTask != null && !loadingTask.isCancelled()) {
            this.recordLoadTask.cancel(true);
            this.recordLoadTask = null;
        }
        this.recordLoadTask = new LoadingTask<ArrayList<MissionRecord>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<MissionRecord> doInBackground(Object... params) {
                try {
                    if (callback != null) {
                        callback.onStart(i);
                    }
                    if (records != null) {
                        SyncManager.getInstance().saveRecords(records, 1);
                    }
                    return records;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (callback != null) {
                    callback.onFinish(i);
                }
            }

            @Override
            protected void onPostExecute(ArrayList<MissionRecord> loadedRecords) {
                super.onPostExecute(loadedRecords);
                if (isCancelled()) {
                    return;
                }
                ArrayList missionList = new ArrayList();
                ArrayList periodList = new ArrayList();
                if (loadedRecords != null) {
                    for (int j = 0; j < loadedRecords.size(); j++) {
                        if (loadedRecords.get(j).getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK) {
                            missionList.add(loadedRecords.get(j));
                        } else {
                            periodList.add(loadedRecords.get(j));
                        }
                    }
                }
                SyncManager.this.uploadMissionRecords(callback, missionList);
                // Both uploads share the callback. The caller may therefore get two mode 3
                // results, one for each group, unless a group has nothing to send, in which case
                // that group reports success with an empty message.
                SyncManager.this.uploadPeriodRecords(callback, periodList);
                SyncManager.this.periodLoaded = false;
                SyncManager.this.missionLoaded = false;
            }
        };
        this.recordLoadTask.executeOnExecutor(getExecutor(), "");
    }

    // key of a book inside a task: SHA-1 of task id and book id
    public static String buildKey(String recordKey, String bookKey) {
        // The two ids are joined with no separator before hashing, so the key depends only on the
        // combined text.
        return SHA1.encode(recordKey + bookKey);
    }
}
