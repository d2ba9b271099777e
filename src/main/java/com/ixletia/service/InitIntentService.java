/*
 * Runs background sync and upload jobs in a foreground IntentService. Each start intent carries an
 * integer "action_command" extra, and onHandleIntent maps it to one job on the service's worker
 * thread. Most jobs read the current user from UserManager, build an anonymous
 * UrlDeclaredJsonEntity or UrlDeclaredStringEntity, send it through the RecycledNetwork returned
 * by getNetwork() and block on the future. A response whose "code" is 0 counts as success, and
 * only then does a job delete the rows it uploaded or apply the returned data. Database helpers
 * and the network object are created on first use and cached in fields, and the network is
 * released in onDestroy.
 */
package com.ixletia.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.AesFileCipher;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkFuture;
import com.ixletia.base.network.RecycledNetwork;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.PersonPower;
import com.ixletia.db.helper.AudioRecordForPointHelper;
import com.ixletia.db.helper.BookReadOpenHelper;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.ContestAnswerOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.db.helper.SplashInfoOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.ReadHistoryStore;
import com.ixletia.store.SyncManager;
import com.ixletia.ui.listener.PersonPowerListener;
import com.ixletia.ui.view.dataRequest.GroupPrivilegeManager;
import com.ixletia.ui.view.main.collection.BookCollectionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import greendao.robot.AudioRecordForPoint;
import greendao.robot.BookRead;
import greendao.robot.BookShelf;
import greendao.robot.ReadRecordLog;
import greendao.robot.SplashInfo;
import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform IntentService, so intents are queued and handled one at a time off the main
 * thread, and the service stops itself once the queue is empty.
 */
public class InitIntentService extends IntentService {
    /**
     * Database and store helpers, each created on first use by its getter below and then reused
     * while this service instance lives.
     */
    BookShelfOpenHelper bookShelfHelper;
    RedDotOpenHelper redDotHelper;
    BookReadOpenHelper bookReadHelper;
    AudioRecordForPointHelper audioRecordHelper;
    ReadHistoryStore readRecordStore;
    /**
     * Built by getNetwork() on first use and released in onDestroy(); null means it has to be
     * built again.
     */
    private RecycledNetwork recycledNetwork;

    public InitIntentService() {
        // IntentService uses this name for its worker thread.
        super("InitIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notify = new Notification();// 创建一个没有通知图标，标题，正文的通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a foreground notification needs a channel and a small icon.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("init", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            notify = new Notification.Builder(this, "init").setSmallIcon(R.mipmap.ic_launcher).build();
        }
        // Promoting the service in onCreate covers every command, because onCreate runs before the
        // first intent is handled.
        startForeground(111, notify);
    }

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled){
        super.setIntentRedelivery(enabled);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform can pass a null intent when it restarts the service, and that case does
        // nothing.
        if(intent!=null){
                // A missing extra reads as -1, which falls to default and does nothing. The
                // handlers run on the worker thread, so their blocking future.get() calls do not
                // hold up the main thread.
                int command=intent.getIntExtra("action_command",-1);
                switch (command){
                    case 2:
                        syncStores();
                        break;
                    case 1:
                        uploadReadLogs();
                        break;
                    case 10:
                        bindNetwork();
                        break;
                    case 3:
                        uploadSplashInfo();
                        break;
                    case 4:
                        uploadBooksInfo();
                        break;
                    case 6:
                        fetchRedDot();
                        break;
                    case 5:
                        String contestId=intent.getStringExtra("data_contest_id");
                        // Contest answers are deleted only for a non-empty id, and no network call
                        // is made.
                        if(!TextUtils.isEmpty(contestId)){
                            new ContestAnswerOpenHelper().deleteByInTx(contestId);
                        }
                        break;
                    case 7:
                        uploadReadRecordDetail(intent.getStringExtra("data_read_record_detail_book"));
                        break;
                    case 8:
                        User user=UserManager.getInstance().getUser();
                        if(user==null){
                            break;
                        }
                        // The listener ignores both the result and the error, so this command only
                        // starts the sync inside GroupPrivilegeManager.
                        new GroupPrivilegeManager().syncGroupPrivilege(user.getGroup(),user.getUid(),new PersonPowerListener() {
                            @Override
                            public void onPowersLoaded(ArrayList<PersonPower> powers) {
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
                        break;
                    case 9:
                        String listenAudio=intent.getStringExtra("data_listen_record_detail_audio");
                        // A JSONException thrown while building the listen upload is caught here,
                        // so the audio-mission request below still runs; it also runs when the
                        // audio id is empty and nothing is uploaded.
                        try {
                            if (!TextUtils.isEmpty(listenAudio)){
                                uploadListenRecordDetail(listenAudio);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                        SyncManager.getInstance().requestAudioColumnMissions(null);
                       break;
                    default:break;
                }
            }
    }
    /**
     * Makes sure the global Network singleton exists, loading the URL configuration before
     * creating it. It then returns this service's RecycledNetwork, creating it once per service
     * instance.
     */
    public RecycledNetwork getNetwork(){
        if(Network.getInstance()==null) {
            UrlConfiguration.loadUrlConfiguration(getApplicationContext());
            Network.newInstance(getApplicationContext());
        }
        if(recycledNetwork==null) {
            recycledNetwork = new RecycledNetwork(getApplicationContext());
        }
        return recycledNetwork;
    }
    private void uploadSplashInfo() {
        final User u=UserManager.getInstance().getUser();
        // Splash data is fetched only when the user has both a uid and a company.
        if(u==null||TextUtils.isEmpty(u.getUid())||TextUtils.isEmpty(u.getCompany())){
            return;
        }
        try {
        // The anonymous entity carries the uid and company in its user and company fields, and
        // host() names the endpoint key.
        UrlDeclaredJsonEntity urlDeclaredJsonEntity =new UrlDeclaredJsonEntity(){
            String user=u.getUid();
            String company=u.getCompany();
            @Override
            public String host() {
                return "splash_info_url";
            }
        };

        NetworkFuture future = getNetwork().connect(urlDeclaredJsonEntity);

            try {
                // Blocks the worker thread until the response string arrives or the future fails.
                String jsonSplash = future.get();
                if (!TextUtils.isEmpty(jsonSplash)) {
                    JSONObject json = new JSONObject(jsonSplash);
                    // Code 0 is success; a missing code reads as -1, and the stored splash data is
                    // then left as it was.
                    if (json.optInt("code", -1) == 0) {
                        SplashInfoOpenHelper splashInfoOpenHelper = new SplashInfoOpenHelper();

                        // Gson parses the "data" string as a list of SplashInfo; when "data" is
                        // missing, optString gives an empty string and Gson returns null, which
                        // the check below handles.
                        ArrayList<SplashInfo> splashInfos = VolleyManager.sGson.fromJson(json.optString("data"), new TypeToken<List<SplashInfo>>() {
                        }.getType());
                        // The table is cleared before the insert, so a successful response with an
                        // empty or null list leaves no splash entries. For example, stored A and B
                        // with a response of [C] leaves only C.
                        splashInfoOpenHelper.deleteAll();
                        if (splashInfos != null&&splashInfos.size()>0) {
                            splashInfoOpenHelper.insertOrReplaceInTx(splashInfos);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private ReadHistoryStore getReadRecordStore(){
        if(readRecordStore==null){
            readRecordStore=new ReadHistoryStore();
        }
        return readRecordStore;
    }
    /**
     * Uploads every stored read log as one JSON array and removes them from the store when the
     * server answers with code 0.
     */
    private void uploadReadLogs() {
        try {
            final JSONArray readLogJArray=new JSONArray();
            JSONObject readRecordLogObject=null;
            ArrayList<ReadRecordLog> readRecordLogs=(ArrayList<ReadRecordLog>)getReadRecordStore().loadAllReadLogs();
            if(readRecordLogs==null||readRecordLogs.size()==0){
                return;
            }
            for(ReadRecordLog record:readRecordLogs){
                // Entries without a start or end time are left out of the upload.
                if(record==null||record.getStart()==null||record.getEnd()==null){
                    continue;
                }
                try {
                    readRecordLogObject=new JSONObject();
                    readRecordLogObject.put("user",record.getUser());
                    readRecordLogObject.put("type",record.getType());
                    readRecordLogObject.put("file",record.getFile());
                    // Times go from milliseconds to whole seconds by integer division, e.g.
                    // 1700000123456 becomes 1700000123.
                    readRecordLogObject.put("start",record.getStart()/1000);
                    readRecordLogObject.put("end",record.getEnd()/1000);
                    readLogJArray.put(readRecordLogObject);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            UrlDeclaredJsonEntity urlDeclaredJsonEntity =new UrlDeclaredJsonEntity() {
                // The collected array is handed to the entity through its jsonArray field.
                JSONArray jsonArray=readLogJArray;
                @Override
                public String host() {
                    return "upload_read_log_url";
                }

                @Override
                public boolean isJsonArray() {
                    return true;
                }
            };
            NetworkFuture future = getNetwork().connect(urlDeclaredJsonEntity);

            try {
                String uploadJson = future.get();
                if (!TextUtils.isEmpty(uploadJson)) {
                    JSONObject json = new JSONObject(uploadJson);
                    if (json.optInt("code", -1) == 0) {
                        // Successful
                        if(readRecordLogs!=null&&readRecordLogs.size()>0) {
                            // On success the logs loaded above are removed from the store, so they
                            // are not sent again on the next run.
                            getReadRecordStore().deleteReadLogs(readRecordLogs);
                        }
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void syncStores(){
        // Both loads go through the shared SyncManager singleton, with mission records loaded
        // before period records.
        SyncManager.getInstance().loadMissionRecords();
        SyncManager.getInstance().loadPeriodRecords();
    }
    private void bindNetwork(){
        // Passes this service's RecycledNetwork to SyncManager, which uses it to fetch the
        // recommend list.
        SyncManager.getInstance().fetchRecommendList(getNetwork());
    }
    private BookShelfOpenHelper getBookShelfHelper(){
        if(bookShelfHelper==null){
            bookShelfHelper=new BookShelfOpenHelper();
        }
        return bookShelfHelper;
    }
    /**
     * Sends the ids of all shelf books with the user's company and applies the status returned for
     * each book: a new cover URL, a remaining-days count, and removal of the local file when
     * referencedStatus is false.
     */
    private void uploadBooksInfo() {
        try {
            User user=UserManager.getInstance().getUser();
            // This job needs a company but not a uid.
            if(user==null||TextUtils.isEmpty(user.getCompany())){
                return;
            }
            final JSONObject bookshelfJson=new JSONObject();
            JSONArray books=new JSONArray();
            List<BookShelf> shelfBooks= getBookShelfHelper().loadAll();
            if(shelfBooks==null||shelfBooks.size()==0){
                return;
            }
            for(BookShelf book:shelfBooks){
                // The request body looks like {"books":["a","b"],"company":"c"}.
                books.put(book.getId());
            }
            bookshelfJson.put("books",books);
            bookshelfJson.put("company",user.getCompany());

            UrlDeclaredJsonEntity urlDeclaredJsonEntity =new UrlDeclaredJsonEntity() {
                JSONObject jsonObject=bookshelfJson;
                @Override
                public String host() {
                    return "books_info_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };
            NetworkFuture future = getNetwork().connect(urlDeclaredJsonEntity);

            try {
                String booksInfoJson = future.get();
                if (!TextUtils.isEmpty(booksInfoJson)) {
                    JSONObject json = new JSONObject(booksInfoJson);
                    if (json.optInt("code", -1) == 0) {
                        // getJSONArray throws when "data" is missing or is not an array; the
                        // outermost catch takes that exception, and no book is updated.
                        JSONArray array = json.getJSONArray("data");
                        JSONObject bookJson = null;
                        BookShelf bookShelf = null;
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                bookJson = array.getJSONObject(i);
                                if (bookJson == null) {
                                    continue;
                                }
                                // Each entry has its own try, so a failure on one book does not
                                // stop the rest.
                                try {
                                    String bookId = bookJson.optString("book", "");
                                    if (TextUtils.isEmpty(bookId)) {
                                        continue;
                                    }
                                    // Response entries for books that are not on the local shelf
                                    // are ignored.
                                    bookShelf = getBookShelfHelper().load(bookId);
                                    if (bookShelf == null) {
                                        continue;
                                    }
                                    String coverImageUrl=bookJson.optString("coverImage",null);
                                    if(!TextUtils.isEmpty(coverImageUrl)){
                                        bookShelf.setImage(coverImageUrl);
                                    }
                                    // A missing referencedStatus counts as true.
                                    boolean isError=bookJson.optBoolean("referencedStatus",true);
                                    if(!isError){
                                        // When referencedStatus is false, the count is set to zero
                                        // and the file at the book's path is deleted, while the
                                        // shelf row itself is kept.
                                        bookShelf.setLastDaysCount(0);
                                        try{
                                            File file=new File(bookShelf.getPath());
                                            if(file.exists()){
                                                file.delete();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else {
                                        // Otherwise the server's lastDaysCount is stored, or -1
                                        // when the field is absent.
                                        bookShelf.setLastDaysCount(bookJson.optInt("lastDaysCount", -1));
                                    }
                                    // The row is written back for every book that was not skipped,
                                    // so a new cover is saved even when nothing else changed.
                                    getBookShelfHelper().insertOrReplace(bookShelf);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        }
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private RedDotOpenHelper getRedDotHelper(){
        if(redDotHelper==null){
            redDotHelper=new RedDotOpenHelper();
        }
        return  redDotHelper;
    }
    /**
     * Fetches red-dot state with a GET request, writes it through RedDotOpenHelper and then sends
     * a broadcast so other components can reload it.
     */
    private void fetchRedDot() {
        final User u=UserManager.getInstance().getUser();
        if(u==null||TextUtils.isEmpty(u.getCompany())||TextUtils.isEmpty(u.getUid())){
            return;
        }
        try {
        UrlDeclaredStringEntity urlDeclaredStringEntity =new UrlDeclaredStringEntity(){
            // Here the uid and company fields carry @RestfulUrlPlaceHolder, and method() selects
            // GET instead of the default.
            @RestfulUrlPlaceHolder
            String uid=u.getUid();
            @RestfulUrlPlaceHolder
            String company=u.getCompany();
            @Override
            public String host() {
                return "get_red_dot_url";
            }
            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        NetworkFuture future = getNetwork().connect(urlDeclaredStringEntity);
            try {
                String json = future.get();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject response = new JSONObject(json);
                    if (response.optInt("code", -1) == 0) {
                        JSONObject data = response.optJSONObject("data");
                        // A successful response without a "data" object returns here, with no
                        // update and no broadcast.
                        if (data == null) {
                            return;
                        }
                        getRedDotHelper().updateAllRedDot(data);
                        Intent intent = new Intent("broadCast.receive.redDot.update");
                        // The ordered broadcast is sent only after the database update, so
                        // receivers read the new state.
                        getApplicationContext().sendOrderedBroadcast(intent, null);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
    }catch (Exception e){
        e.printStackTrace();
    }
    }

    private BookReadOpenHelper getBookReadHelper(){
        if(bookReadHelper==null){
            bookReadHelper=new BookReadOpenHelper();
        }
        return  bookReadHelper;
    }
    private AudioRecordForPointHelper getAudioRecordHelper(){
        if(audioRecordHelper==null){
            audioRecordHelper=new AudioRecordForPointHelper();
        }
        return audioRecordHelper;
    }
    /**
     * With an empty path, uploads every BookRead row already stored. With a path, it first merges
     * the reader's pending position log for that book into the book's stored record, saves the row
     * and clears the log, then uploads only that book.
     */
    private void uploadReadRecordDetail(String bookPath){
        List<BookRead> bookReads=null;
        if(TextUtils.isEmpty(bookPath)){
            bookReads=getBookReadHelper().loadAll();
        }else {
            final List<BookTextPositionQuota> readBookInfos = BookCollectionManager.getInstance().bookCollection.getReadBookQuotaLog(bookPath);
            BookRead bookRead=getBookReadHelper().load(bookPath);
            if(bookRead==null){
                // A book without a stored row gets a new BookRead keyed by its path.
                bookRead=new BookRead(bookPath);
            }
            JSONArray readInfos=null;
            if(!TextUtils.isEmpty(bookRead.getRecord())){
                try{
                    readInfos=new JSONArray(bookRead.getRecord());
                }catch (JSONException e){
                    // An unreadable stored record is logged and replaced by an empty array, so its
                    // old entries are dropped when the row is saved.
                    Log.e("bag","meet a JSONException in InitIntentService uploadReadRecordDetail");
                }
            }
            if(readInfos==null){
                readInfos=new JSONArray();
            }
            if(readBookInfos!=null&&readBookInfos.size()>0){
                for(BookTextPositionQuota quota:readBookInfos){
                    if(quota==null){
                        continue;
                    }
                    JSONObject readInfoObject=null;
                    try{
                        readInfoObject=new JSONObject();
                        // Each quota becomes {"t":seconds,"ts":start,"te":end} and is appended
                        // after the existing entries; for example, 2 stored entries plus 3 quotas
                        // give 5.
                        readInfoObject.put("t",quota.seconds);
                        readInfoObject.put("ts",quota.startTextPositionInBook);
                        readInfoObject.put("te",quota.endTextPositionInBook);
                    }catch (JSONException e){
                        Log.e("bag","meet a JSONException in InitIntentService uploadReadRecordDetail readInfo");
                    }
                    readInfos.put(readInfoObject);
                }
            }
            // The merged record is saved before the log is cleared, so the positions stay in the
            // database if the upload below fails, and a later call with an empty path sends them.
            bookRead.setRecord(readInfos.toString());
            getBookReadHelper().insertOrReplace(bookRead);
            BookCollectionManager.getInstance().bookCollection.clearReadBookQuotaLog(bookPath);
            bookReads=new ArrayList<BookRead>();
            bookReads.add(bookRead);
        }
        doUploadReadRecordDetail(bookReads);
    }
    /**
     * Builds a signed request that holds the record array of each book and, on code 0, deletes the
     * BookRead rows it was given.
     */
    private void doUploadReadRecordDetail(List<BookRead> bookReads){
        User user=UserManager.getInstance().getUser();
        if(user==null||TextUtils.isEmpty(user.getCompany())){
            return;
        }
        try {
            if(bookReads==null||bookReads.size()==0){
                return;
            }


            final JSONObject jsonBookRead=new JSONObject();
            JSONObject dataObject=new JSONObject();
            JSONArray readRecordArray=new JSONArray();
            JSONObject bookReadObject=null;
            for(BookRead bookRead:bookReads){
                if(bookRead==null){
                    continue;
                }
                bookReadObject=new JSONObject();
                JSONArray records=null;
                try{
                    records=new JSONArray(bookRead.getRecord());
                }catch (JSONException e){
                    Log.e("bag","meet a JSONException in InitIntentService doUploadReadRecordDetail");
                }
                if(records==null||records.length()==0){
                    continue;
                }
                bookReadObject.put("record",records);
                bookReadObject.put("book",bookRead.getId());
                readRecordArray.put(bookReadObject);
            }
            Log.e("bag",readRecordArray.toString());
            // When every book was skipped, nothing is sent.
            if(readRecordArray.length()==0){
                return;
            }
            dataObject.put("user",user.getUid());
            dataObject.put("company",user.getCompany());
            dataObject.put("readRecord",readRecordArray);
            // Seconds since the epoch, computed once so the hashed value and the "time" field
            // match.
            long time=System.currentTimeMillis()/1000;
            // The signature input is the data object's JSON text, followed by
            // AesFileCipher.password and then the time. It goes through the MD5 encryptor from
            // EncryptFactory, and the password itself is not put in the body.
            String md5=dataObject.toString()+AesFileCipher.password+time;

            jsonBookRead.put("md5",EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(md5));
            jsonBookRead.put("time",time);
            // The final body is {"md5":..., "time":..., "data":{"user","company","readRecord"}}.
            jsonBookRead.put("data",dataObject);
            UrlDeclaredJsonEntity urlDeclaredJsonEntity =new UrlDeclaredJsonEntity() {
                JSONObject jObject=jsonBookRead;
                @Override
                public String host() {
                    return "upload_reading_record";
                }

                @Override
                public boolean isJsonArray() {
                    return true;
                }
            };
            NetworkFuture future = getNetwork().connect(urlDeclaredJsonEntity);
            try {
                String s=future.get();
                if(!TextUtils.isEmpty(s)){
                    JSONObject result=new JSONObject(s);
                    if(result.optInt("code",-1)==0){
                        // On success the rows that were passed in are deleted from the BookRead
                        // table.
                        getBookReadHelper().deleteInTx(bookReads);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uploads the stored time points of one audio item with the same signing scheme as
     * doUploadReadRecordDetail and, on code 0, deletes the rows that were sent. JSONExceptions
     * from building the body go up to the caller.
     */
    private void uploadListenRecordDetail(String audio) throws JSONException {

        final List<AudioRecordForPoint> listenRecordInfo = getAudioRecordHelper().loadAll();
        List readInfos=new ArrayList();
        final List<AudioRecordForPoint> audioRecords=new ArrayList<>();
        // Every stored point is scanned. Points with a matching audio id are collected for
        // deletion and copied into new objects that carry only T; for example, points at 10 and 25
        // for audio X and one point for Y give two records for X.
        for(AudioRecordForPoint audioRecord:listenRecordInfo){
            if (audioRecord.getAudioId().equals(audio)){
                audioRecords.add(audioRecord);
                AudioRecordForPoint timePoint = new AudioRecordForPoint();
                timePoint.setT((int) audioRecord.getT());
                readInfos.add(timePoint);
            }
        }
        //得到新数组
        String listenInfo = new Gson().toJson(readInfos);

        final JSONObject jsonBookRead=new JSONObject();
        JSONObject dataObject=new JSONObject();
        JSONArray readRecordArray=new JSONArray();
        JSONObject bookReadObject= new JSONObject();
        JSONArray records=null;
        try{
            records=new JSONArray(listenInfo);
        }catch (JSONException e){
            Log.e("bag","meet a JSONException in InitIntentService uploadListenRecordDetail");
        }
        if(records==null||records.length()==0){
            return;
        }
        bookReadObject.put("record",records);
        bookReadObject.put("audio",audio);
        readRecordArray.put(bookReadObject);
        Log.d("bag audio",readRecordArray.toString());
        if(readRecordArray.length()==0){
            return;
        }
        User user=UserManager.getInstance().getUser();
        // Only a missing user stops the upload here; the uid and company are sent as they are.
        if(user==null){
            return;
        }
        dataObject.put("user",user.getUid());
        dataObject.put("company",user.getCompany());
        dataObject.put("listenRecord",readRecordArray);
        long time=System.currentTimeMillis()/1000;
        // Signed the same way as doUploadReadRecordDetail, with listenRecord in place of
        // readRecord.
        String md5=dataObject.toString()+AesFileCipher.password+time;

        jsonBookRead.put("md5",EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(md5));
        jsonBookRead.put("time",time);
        jsonBookRead.put("data",dataObject);
        UrlDeclaredJsonEntity urlDeclaredJsonEntity = new UrlDeclaredJsonEntity() {
            JSONObject jObject=jsonBookRead;
            @Override
            public String host() {
                return "upload_listening_record";
            }
            @Override
            public boolean isJsonArray() {
                return true;
            }
        };
        NetworkFuture future = getNetwork().connect(urlDeclaredJsonEntity);
        try {
            String s=future.get();
            if(!TextUtils.isEmpty(s)){
                JSONObject result=new JSONObject(s);
                if(result.optInt("code",-1)==0){
                    getAudioRecordHelper().deleteInTx(audioRecords);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cached RecycledNetwork once the service is destroyed; setting it to null
        // makes getNetwork build a new one if it is called afterwards.
        if(recycledNetwork!=null){
            recycledNetwork.finalizeInstance();
            recycledNetwork=null;
        }
    }
}
