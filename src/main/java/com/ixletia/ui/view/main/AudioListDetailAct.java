/*
 * Shows one audio column: a header with name, instruction and cover, a horizontal page selector
 * and a vertical list of parts, loaded from the server or, when opened from the bookshelf, from
 * the local download table. showNavigations builds the list and merges each part's download flag
 * and listen progress from the download and record tables, then showDetail fills the header and
 * pages over that list, so it must run second. Downloads go through FileDownloader; its callbacks
 * send local broadcasts that the two receivers registered in onCreate turn into row updates, and a
 * finished download is written to the download table. navigations holds the full filtered list and
 * displayedNavigations the shown page, which the adapter, receivers and click handlers all index
 * into.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.AudioColumnDetailListBean;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.helper.AudioDownloadOpenHelper;
import com.ixletia.db.helper.AudioRecordOpenHelper;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.service.InitIntentService;
import com.ixletia.ui.adapter.AudioDetailListAdapter;
import com.ixletia.ui.adapter.SelectionAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import greendao.robot.AudioDownload;
import greendao.robot.AudioDownloadDao;
import greendao.robot.AudioRecord;
import greendao.robot.AudioRecordDao;
import greendao.robot.User;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import ui.widget.FrescoImageLoader;
import ui.widget.ProcessView;
import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.LogUtils2;
import utils.SpanTextUtils;

/**
 * Listens to clicks on its own back and share icons; the intent extras read in onCreate are
 * written by the static start methods at the end of the class.
 */
public class AudioListDetailAct extends BaseActivity implements View.OnClickListener {
    /**
     * Column id from the intent; it prefixes the download key (columnId + rank) and is part of the
     * record key, the share bean and the column check in both receivers.
     */
    private String columnId = "";
    /**
     * When true, taps on download and play only show an expiry toast, and onDestroy skips starting
     * InitIntentService.
     */
    private boolean isHistory = false;
    /**
     * Given to every part as its date and to the share bean; onCreate turns each "-" into ".", so
     * "a-b-c" becomes "a.b.c".
     */
    private String createTime = "";
    /**
     * When true, onCreate builds the list from the local download table through loadLocalAudios
     * instead of calling the server.
     */
    private boolean fromBookShelf = false;//是否从我的书架来到详情
    RecyclerView audioRecyclerView;
    SimpleDraweeView audioImage;
    private ImageView rightIcon, leftIcon;
    TextView audioName, audioContent, audioNum;
    private TextView titleText;
    private RecyclerView listRecyclerView;
    private DialogHelper dialogHelper;
    AudioDownloadOpenHelper audioDownloadHelper;
    AudioRecordOpenHelper audioRecordHelper;
    private AudioDetailListAdapter navigationAdapter;
    /**
     * Empty rather than null after onCreate; it sits between user id and column id in every record
     * key and switches the count label to the task wording.
     */
    private String taskId = "";
    /**
     * JSON array of part ranks taken from the "parts" extra; parsed into rankList and passed as
     * text to the share bean.
     */
    private String partsJson = "";//部分

    /**
     * Ranks to keep; empty means every part is shown. When non-empty, leaving the screen sets
     * RESULT_OK with the column id, and the list is passed to the player. loadLocalAudios refills
     * it with the downloaded ranks.
     */
    private List<Integer> rankList = new ArrayList<>();

    /**
     * Every part left after the rank filter, in server order or, from the bookshelf, sorted by
     * rank.
     */
    private List<AudioColumnDetailListBean.Navigation> navigations = new ArrayList<>();
    /**
     * The page currently shown; the adapter is given this same list object, so broadcast positions
     * and click positions are positions in this page.
     */
    private List<AudioColumnDetailListBean.Navigation> displayedNavigations = new ArrayList<>();

    /**
     * Set by showDetail; stays null until then, and both sharing and the table insert in
     * onComplete depend on it.
     */
    private AudioColumnDetailListBean.DataBean audioDetail;
    /**
     * This string is both the action of the finished broadcast and the extra key under which both
     * broadcasts carry the row position.
     */
    private String downloadSuccessAction = "downloadSuccess";
    /**
     * Also used as the extra key for the percentage in the progress broadcast.
     */
    private String downloadProgressAction = "downloadIng";
    private String downloadIdExtra = "downloadIngID";

    /**
     * Holds only the most recently started task; each startDownload replaces it.
     */
    private com.liulishuo.filedownloader.BaseDownloadTask downloadTask;

    /**
     * Marks the row at the sent position downloaded and no longer loading, but only when the
     * column id matches and the position lies inside the shown page; -1, sent when the item is not
     * on the current page, is ignored.
     */
    private BroadcastReceiver downloadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(downloadSuccessAction)) {
                if (navigationAdapter != null && getDisplayedNavigations() != null) {
                    String value = intent.getStringExtra("columnId");
                    int currentPosition = intent.getIntExtra(downloadSuccessAction, -1);
                    if (currentPosition != -1 && currentPosition < getDisplayedNavigations().size()) {
                        if (TextUtils.equals(value, columnId)){
                            getDisplayedNavigations().get(currentPosition).setDownLoad(true);
                            getDisplayedNavigations().get(currentPosition).setDownLoading(false);
                            getAdapter().notifyItemChanged(currentPosition);
                        }
                    }
                }
                LogUtils2.log("downloadSuccess", "downloadSuccess");
            }
        }
    };
    /**
     * Records the download id on the row the first time, stores the percentage and loading flag,
     * then refreshes the whole list rather than the single row.
     */
    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(downloadProgressAction)) {
                if (navigationAdapter != null && getDisplayedNavigations() != null) {
                    String value = intent.getStringExtra("columnId");
                    int progress = intent.getIntExtra(downloadProgressAction, -1);
                    int currentPosition = intent.getIntExtra(downloadSuccessAction, -1);
                    int downId = intent.getIntExtra(downloadIdExtra, -1);
                    if (currentPosition != -1 && currentPosition < getDisplayedNavigations().size()) {
                        if (TextUtils.equals(value, columnId)){
                            // -1 means the row has no download id yet, so a later broadcast never
                            // overwrites an id already set.
                            if (getDisplayedNavigations().get(currentPosition).getDownLoadId() == -1) {
                                getDisplayedNavigations().get(currentPosition).setDownLoadId(downId);
                            }
                            getDisplayedNavigations().get(currentPosition).setDownProgress(progress);
                            getDisplayedNavigations().get(currentPosition).setDownLoading(true);
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                }
                LogUtils2.log("downloadSuccess", "downloadSuccess");
            }
        }
    };
    private int audioCount;

    /**
     * The list the receivers, click handlers and download code index into; replaced in content,
     * never in identity.
     */
    private List<AudioColumnDetailListBean.Navigation> getDisplayedNavigations() {
        return displayedNavigations;
    }

    private AudioDetailListAdapter getAdapter() {
        return navigationAdapter;
    }

    /**
     * Receivers are registered before any loading so broadcasts from downloads started on this
     * screen reach it; the extras are read before the views, and the data source is chosen last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_list_detail);
        IntentFilter successFilter = new IntentFilter(downloadSuccessAction);
        IntentFilter progressFilter = new IntentFilter(downloadProgressAction);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadSuccessReceiver, successFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadProgressReceiver, progressFilter);
        columnId = getIntent().getStringExtra("columnId");
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        createTime = getIntent().getStringExtra("createTime");
        // Every "-" becomes "." before createTime is handed to rows and the share bean.
        if (createTime.contains("-")) {
            createTime = createTime.replace("-", ".");
        }
        taskId = getIntent().getStringExtra("taskId");
        // start and startFromShelf put no task id, so it is normalized to empty to keep record
        // keys uniform.
        if (taskId == null) {
            taskId = "";
        }
        partsJson = getIntent().getStringExtra("parts");
        fromBookShelf = getIntent().getBooleanExtra("isFromBookShelf", false);
        if (!TextUtils.isEmpty(partsJson)) {
            // Turns the parts text into ranks, for example "[2,5]" into [2, 5]; with no parts
            // rankList stays empty and every part is kept.
            rankList = new Gson().fromJson(partsJson, new TypeToken<List<Integer>>() {
            }.getType());
        }
        audioRecyclerView = (RecyclerView) findViewById(R.id.audio_rv);
        audioImage = (SimpleDraweeView) findViewById(R.id.audio_img);
        audioName = (TextView) findViewById(R.id.audio_name);
        audioContent = (TextView) findViewById(R.id.audio_content);
        audioNum = (TextView) findViewById(R.id.audio_num);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        listRecyclerView = (RecyclerView) findViewById(R.id.rv_list);


        // Falls back to the fixed column title when the opener put no titleName extra.
        titleText.setText(getIntent().hasExtra("titleName") ? getIntent().getStringExtra("titleName") : "音频栏目");
        rightIcon.setImageResource(R.drawable.ic_title_share);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        // The share icon gets its image and listener here but stays hidden.
        rightIcon.setVisibility(View.GONE);
        dialogHelper = new DialogHelper(getSupportFragmentManager());
        // Bookshelf mode reads only local tables; otherwise the server request fills the list.
        if (!fromBookShelf) {
            loadRemoteDetail();
        } else {
            loadLocalAudios();
        }
    }

    /**
     * Fills the header from dataBean and builds the page selector from navigations.size(), so
     * navigations must already be filled; both callers run showNavigations first.
     */
    private void showDetail(AudioColumnDetailListBean.DataBean dataBean) {
        audioDetail = dataBean;
        audioName.setText(audioDetail.getName());
        // An empty instruction leaves the layout's text in place.
        if (!TextUtils.isEmpty(audioDetail.getInstruction())) {
            audioContent.setText(audioDetail.getInstruction());
        }
        FrescoImageLoader.loadImage(audioDetail.getCoverImage(), audioImage);
        SelectionAdapter seleAdapter = new SelectionAdapter();
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        audioRecyclerView.setAdapter(seleAdapter);
        List<String> stringList = new ArrayList<>();
        stringList.add("全部");
        int currentCount = 0;
        int navigationTxtLen = 0;
        //总的数量
        int totalCount = navigations.size();
        // Pages only appear above 30 parts, one label per 30. With 65 parts pageCount is 65 / 30 +
        // 1 = 3, giving labels "1-30", "31-60" and "61-90" after the all entry; with 30 or fewer
        // only the all entry exists.
        if (totalCount > 30) {
            int pageCount = (totalCount % 30 == 0) ? totalCount / 30 : (totalCount / 30 + 1);
            for (int i = 1; i <= pageCount; i++) {
                currentCount = i * 30;
                navigationTxtLen = (i - 1) * 30 + 1;
                stringList.add(navigationTxtLen + "-" + currentCount);
            }
        }
        seleAdapter.setItems(stringList);
        seleAdapter.setSelectionListener(new SelectionAdapter.SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Position 0 restores every part; position p shows indexes (p-1)*30 up to p*30,
                // clamped to the size. With 65 parts and p = 3 that is min(65, 60) to min(65, 90),
                // indexes 60 to 64.
                getDisplayedNavigations().clear();
                if (position == 0) {
                    getDisplayedNavigations().addAll(navigations);
                } else {

                    int totalSize = navigations.size();
                    int selectedFirst = Math.min(totalSize, (position - 1) * 30);
                    int selectedLast = Math.min(totalSize, position * 30);
                    getDisplayedNavigations().addAll(navigations.subList(selectedFirst, selectedLast));
                }
                navigationAdapter.setData(getDisplayedNavigations());
            }
        });
    }

    /**
     * Parses the parts JSON, keeps those whose rank is in rankList, sets the count label, creates
     * a fresh adapter, merges download and record state per part, restores paused download ids
     * from BaseApplication and wires the row listeners. A rank listed twice in rankList adds its
     * part twice.
     */
    private void showNavigations(String json) {
        List<AudioColumnDetailListBean.Navigation> list = new Gson().fromJson(json, new TypeToken<List<AudioColumnDetailListBean.Navigation>>() {
        }.getType());
        List<AudioColumnDetailListBean.Navigation> finallyList = new ArrayList<>();
        if (list != null) {
            if (rankList.size() > 0) {
                for (AudioColumnDetailListBean.Navigation navigation : list) {
                    for (Integer rank : rankList) {
                        if (navigation.getRank() == rank) {
                            finallyList.add(navigation);
                        }
                    }
                }
            } else {
                finallyList.addAll(list);
            }
            // Kept for the share bean's count.
            audioCount = finallyList.size();
            String countLabel = "音频数\r\r";
            // The "\r\r" ends the label before the highlighted number; a task gets its own label
            // text.
            if (!TextUtils.isEmpty(taskId)) {
                countLabel = "任务音频数\r\r";
            }
            SpanTextUtils.setHighlightText(countLabel, finallyList.size() + "", 13, 13, R.color.new_dynamic_time_color, R.color.red_bg, audioNum, this, false);
        }
        // A new adapter replaces any earlier one on the list, and it receives the column id before
        // any rows.
        navigationAdapter = new AudioDetailListAdapter(this);
        navigationAdapter.setHasStableIds(true);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listRecyclerView.setAdapter(navigationAdapter);
        navigationAdapter.setColumnId(columnId);
        // Only navigations is emptied here; displayedNavigations is appended to further down, and
        // it is empty on the first call.
        if (navigations != null) {
            navigations.clear();
        }
        for (AudioColumnDetailListBean.Navigation navigation : finallyList) {
             // The download row is keyed columnId + rank, for example column "c" rank 3 gives
             // "c3"; the record is keyed user id + taskId + columnId + rank.
             AudioDownload audioDownload = getDownloadHelper().load(columnId + navigation.getRank());
            AudioRecord audioRecord = getRecordHelper().load(UserManager.getInstance().getUser().getUid() + taskId + columnId + navigation.getRank());
            if (audioDownload != null) {
                // The stored rank is compared again because joined keys can meet: column "a1" rank
                // 2 and column "a" rank 12 both give "a12". Integer.valueOf throws
                // NumberFormatException on a non-numeric stored rank.
                if (navigation.getRank() == Integer.valueOf(audioDownload.getSubAudioRank())){
                    navigation.setDownLoad(true);
                }
            }
            if (audioRecord != null) {
                if (navigation.getRank() == Integer.valueOf(audioRecord.getAudioRank())){
                    // Listen progress is effective time over total time. 30 of 60 gives 0.5 and
                    // shows 50; 59.5 of 60 gives about 0.992, which the next line lifts to 1 and
                    // shows 100. A zero ratio shows 1 when some actual time exists, so a started
                    // part never reads as untouched.
                    double realPress = audioRecord.getEffectiveTime() / audioRecord.getTotalTime();
                    // 进度条问题，当时间差0.00几秒时，比例大于0.99也算100%
                    realPress = realPress > 0.99 ? 1 : realPress;
                    if (realPress != 0) {
                        // Locale.US keeps "." as the decimal separator so Double.valueOf can parse
                        // the formatted text; two decimals then times 100 give whole percentages.
                        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                        realPress = (Double.valueOf(df.format(realPress)) * 100);
                        navigation.setListenProgress((int) Math.round(realPress));
                    } else {
                        if (audioRecord.getActualTime() > 0) {
                            navigation.setListenProgress(1);
                        } else {
                            navigation.setListenProgress(0);
                        }
                    }
                }

            }
            // The stored total time wins; otherwise the server time loses its fraction, so "125.6"
            // becomes "125".
            if (audioDownload != null && !TextUtils.isEmpty(audioDownload.getSubAudioTotalTime())){
                navigation.setTime(audioDownload.getSubAudioTotalTime());
            }else{
                if (!TextUtils.isEmpty(navigation.getTime()) && navigation.getTime().contains(".")){
                    navigation.setTime(navigation.getTime().substring(0,navigation.getTime().indexOf(".")));
                }
            }

            navigation.setDate(createTime);
        }
        navigations.addAll(finallyList);
        getDisplayedNavigations().addAll(navigations);
        navigationAdapter.setData(getDisplayedNavigations());
        // Each map holds one columnId_rank key with the id of a download paused in onDownload; a
        // match gives the row that id and a progress from FileDownloader's byte counts, for
        // example 3000 of 12000 bytes gives 25.
        List<HashMap<String, Integer>> downloadingList = BaseApplication.getEvents();
        for (AudioColumnDetailListBean.Navigation navigation : getDisplayedNavigations()) {
            for (HashMap<String, Integer> map : downloadingList) {
                if (map.containsKey(columnId + "_" + navigation.getRank())) {
                    int id = map.get(columnId + "_" + navigation.getRank());
                    navigation.setDownLoadId(id);
                    long soFarBytes = com.liulishuo.filedownloader.FileDownloader.getImpl().getSoFar(id);
                    long totalBytes = com.liulishuo.filedownloader.FileDownloader.getImpl().getTotal(id);
                    navigation.setDownProgress((int) (soFarBytes / (float) totalBytes * 100));
                }
            }
        }
        navigationAdapter.notifyDataSetChanged();
        // A row click asks to delete that part's downloaded file.
        navigationAdapter.setOnItemClickListener(new AudioDetailListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                confirmDelete(getDisplayedNavigations().get(pos), pos);
            }
        });
        navigationAdapter.setOnDownloadActionListener(new AudioDetailListAdapter.OnDownloadActionListener() {
            @Override
            public void onDownload(AudioColumnDetailListBean.Navigation navigation, int position, ProcessView progressView, ImageView downloadIcon) {
                // Expired tasks neither start nor pause downloads.
                if (isHistory) {
                    CommonUtil.showToast(AudioListDetailAct.this, "音频任务已过期", 1000);
                    return;
                }
                // A new download starts when the item has no id yet or the status check gives paused.
                // Otherwise the id is recorded in BaseApplication under the underscore key and the
                // row shows the paused icon.
                if (navigation.getDownLoadId() == -1 || getTaskStatus(navigation) == com.liulishuo.filedownloader.model.FileDownloadStatus.paused
                        || getTaskStatus(navigation) == com.liulishuo.filedownloader.model.FileDownloadStatus.error) {
                    // An errored task is restarted here too; the target path comes from
                    // AppDirectories for this part and column, the same path getTaskStatus and
                    // deleteLocalFile use.
                    startDownload(navigation.getFile(), AppDirectories.getInstance().getAudioFilePath(navigation, columnId), progressView, downloadIcon, position);
                } else {
                    // The id is recorded so a later showNavigations can give the row its id and
                    // byte progress back.
                    BaseApplication.addEvent(columnId + "_" + navigation.getRank(), navigation.getDownLoadId());
                    com.liulishuo.filedownloader.FileDownloader.getImpl().pause(navigation.getDownLoadId());
                    downloadIcon.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    downloadIcon.setImageResource(R.drawable.icon_audio_column_paused_bt);
                }
            }

            @Override
            public void onPlay(AudioColumnDetailListBean.Navigation navigation) {
                if (isHistory) {
                    CommonUtil.showToast(AudioListDetailAct.this, "音频任务已过期", 1000);
                    return;
                }

                // Only .mp3 URLs open the player, which receives the column, the part's rank, the
                // task id and the rank list.
                if (navigation.getFile().endsWith(".mp3")) {
                    Intent intent = new Intent(AudioListDetailAct.this, ExoPlayerActivity.class);
                    intent.putExtra("audio_id_type",columnId);
                    intent.putExtra("rank_type",navigation.getRank());
                    intent.putExtra("task_id_type",taskId);
                    intent.putIntegerArrayListExtra("rank_list_type", (ArrayList<Integer>) rankList);
                    startActivity(intent);
                } else {
                    CommonUtil.showToast(AudioListDetailAct.this, "无效的音频文件", 1000);
                }
            }
        });
    }

    /**
     * Asks FileDownloader for the state of the row's download by id and target path; onDownload
     * compares it with the library's paused and error states.
     */
    private int getTaskStatus(AudioColumnDetailListBean.Navigation dataBean) {
        return com.liulishuo.filedownloader.FileDownloader.getImpl().getStatus(dataBean.getDownLoadId(), AppDirectories.getInstance().getAudioFilePath(dataBean, columnId));
    }


    /**
     * 物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the screen; other keys get the default handling. A result is
        // set only when the screen was opened with parts.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (rankList.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("columnId", columnId);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // The back icon sets the same result as the back key before finishing.
        if (view == leftIcon) {
            if (rankList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("columnId", columnId);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else if (view == rightIcon) {
            if (dialogHelper == null) {
                return;
            }
            if (audioDetail == null) {
                Log.e("分享音频", "dataBean is null");
                return;
            }
            StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audiosBean = new StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean();
            ChatMsg.ShareMsg shareBean = new ChatMsg.ShareMsg();
            audiosBean.setType(0);
            audiosBean.setCoverImage(audioDetail.getCoverImage());
            audiosBean.setName(audioDetail.getName());
            audiosBean.setCreateTime(createTime);
            audiosBean.setId(columnId);
            audiosBean.setRunningTitle(audioDetail.getRunningTitle());
            audiosBean.setCount(audioCount + "");
            audiosBean.setParts(partsJson);
            audiosBean.setInstruction(audioDetail.getInstruction());
            shareBean.setMaterial(audiosBean);
            dialogHelper.showShareDialog(shareBean);
        }
    }

    /**
     * Creates and starts the task, then stores the returned id on the row at position so the next
     * tap takes the pause branch; the progress view replaces the download icon until a callback
     * changes them.
     */
    private void startDownload(String url, String path, ProcessView progressView, ImageView downloadIcon, final int position) {
        downloadTask = createDownloadTask(url, path, progressView, downloadIcon, position);
        int id = downloadTask.start();
        getDisplayedNavigations().get(position).setDownLoadId(id);
        progressView.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Progress and completion find the started item again in the current list.
     */
    private com.liulishuo.filedownloader.BaseDownloadTask createDownloadTask(String url, String path, ProcessView progressView, ImageView downloadIcon, final int position) {
        // The callback keeps the row object instead of the position, and travels as the task tag
        // so every listener method reaches it; the weak reference lets toasts be skipped once the
        // screen is gone.
        DownloadCallback downloadCallback = new DownloadCallback(new WeakReference<BaseActivity>(AudioListDetailAct.this), progressView, downloadIcon);
        downloadCallback.navigation = getDisplayedNavigations().get(position);
        // setCallbackProgressTimes(100) caps progress callbacks at 100 for the whole download.
        return com.liulishuo.filedownloader.FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setTag(downloadCallback)
                .setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
                    @Override
                    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        ((DownloadCallback) task.getTag()).updateProgress(soFarBytes, totalBytes, position);
                    }

                    // On error the row shows the download icon again and hides the progress view.
                    @Override
                    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        ((DownloadCallback) task.getTag()).onError(e);
                    }

                    // onRetry does nothing; the paused icon is set by onDownload when it pauses
                    // the task.
                    @Override
                    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        ((DownloadCallback) task.getTag()).onRetry();
                    }

                    // FileDownloader calls blockComplete before completed; onStarted does nothing
                    // with it.
                    @Override
                    protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        super.blockComplete(task);
                        ((DownloadCallback) task.getTag()).onStarted(task);
                    }

                    // The tap-time position is passed, but onComplete looks the row up again.
                    @Override
                    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        super.completed(task);
                        ((DownloadCallback) task.getTag()).onComplete(task, position);
                    }

                    // A warning only produces the failure toast; the row views are left as they
                    // are.
                    @Override
                    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        super.warn(task);
                        ((DownloadCallback) task.getTag()).onDownloadFailed();
                    }
                });
    }

    /**
     * Builds rows from this column's download table entries only. rankList becomes the downloaded
     * ranks so showNavigations keeps exactly them, and the header comes from the first entry that
     * becomes a row. Only entries that end up with a listen record become rows.
     */
    private void loadLocalAudios() {
        List<AudioColumnDetailListBean.Navigation> localList = new ArrayList<>();
        AudioColumnDetailListBean.DataBean localAudioBean = new AudioColumnDetailListBean.DataBean();
        boolean showInfo = false;
        rankList.clear();
        // The empty WhereCondition array fills the varargs parameter, so the query filters by
        // column id alone.
        List<AudioDownload> list = getDownloadHelper().getDao().queryBuilder().where(AudioDownloadDao.Properties.AudioId.eq(columnId), new org.greenrobot.greendao.query.WhereCondition[0]).list();
        for (AudioDownload sub : list) {
            if (sub == null) {
                continue;
            }
            rankList.add(Integer.valueOf(sub.getSubAudioRank()));
            AudioRecord audioRecord = getRecordHelper().load(UserManager.getInstance().getUser().getUid() + taskId + columnId + sub.getSubAudioRank());
            if (audioRecord == null) {
                // With no record under the full key, any record of this column with the same rank
                // is taken instead.
                List<AudioRecord> audioRecords = getRecordHelper().getDao().queryBuilder().where(AudioRecordDao.Properties.AudioId.eq(columnId), new org.greenrobot.greendao.query.WhereCondition[0]).list();
                for (AudioRecord record : audioRecords) {
                    if (record != null && record.getAudioRank().equals(sub.getSubAudioRank())) {
                        audioRecord = record;
                        break;
                    }
                }
                if (audioRecord != null) {
                    // Re-keyed to user id + column id + rank with no task; taskId is empty in
                    // bookshelf mode, so this matches the key later loads build.
                    audioRecord.setRankId(UserManager.getInstance().getUser().getUid() + columnId + sub.getSubAudioRank());
                    audioRecord.setTaskId("");
                    getRecordHelper().insertOrReplace(audioRecord);
                }
            }
            AudioColumnDetailListBean.Navigation navigation = new AudioColumnDetailListBean.Navigation();
            if (audioRecord != null) {
                double realPress = audioRecord.getEffectiveTime() / audioRecord.getTotalTime();
                // 进度条问题，当时间差0.00几秒时，比例大于0.99也算100%
                realPress = realPress > 0.99 ? 1 : realPress;
                // Unlike showNavigations, a zero ratio leaves the progress unset here.
                if (realPress != 0) {
                    DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                    realPress = (Double.valueOf(df.format(realPress)) * 100);
                    navigation.setListenProgress((int) Math.round(realPress));
                }
                navigation.setTime(sub.getSubAudioTotalTime());
                navigation.setDate(sub.getSubAudioCreateTime());
                navigation.setDownLoad(true);
                navigation.setRank(Integer.valueOf(sub.getSubAudioRank()));
                navigation.setMd5(sub.getSubAudioMd5());
                navigation.setFile(sub.getSubAudioFileUrl());
                navigation.setSize(Integer.valueOf(sub.getSubAudioSize()));
                navigation.setName(sub.getSubAudioName());
                localList.add(navigation);
                if (!showInfo) {
                    localAudioBean.setName(sub.getAudioTitle());
                    localAudioBean.setCoverImage(sub.getCoverImage());
                    localAudioBean.setInstruction(sub.getAudioInstruction());
                    showInfo = true;
                }
            }
        }
        // Ascending by rank, so ranks 5, 2, 9 become 2, 5, 9.
        Collections.sort(localList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {// 实现接口中的方法
                AudioColumnDetailListBean.Navigation p1 = (AudioColumnDetailListBean.Navigation) object1; // 强制转换
                AudioColumnDetailListBean.Navigation p2 = (AudioColumnDetailListBean.Navigation) object2;
                return p1.getRank() - p2.getRank();
            }
        });
        // The rows go back through JSON so local data takes the same path as the server reply, and
        // showNavigations runs before showDetail so paging sees the count.
        showNavigations(new Gson().toJson(localList));
        showDetail(localAudioBean);
    }

    /**
     * 加载音频详情
     */
    private void loadRemoteDetail() {
        // Without a user that has company and group set nothing loads and no loading dialog
        // appears.
        User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getGroup())) {
            return;
        }
        // The annotated field fills the id into the request URL; host returns the name of the URL
        // entry to use.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String audioId = columnId;

            @Override
            public String host() {
                return "get_audio_column_detail";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        // A call still in flight is cancelled so only one detail request is pending.
        if (dataCall != null && !dataCall.isCanceled()) {
            dataCall.cancel();
        }
        dataCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // On success the list, header and missing records are built in that order from the
                // same reply; the navigations field holds the parts as JSON text.
                dialogHelper.dismissLoading();
                final String message = response.optString("message");
                AudioColumnDetailListBean detailInfo = new Gson().fromJson(response.toString(), AudioColumnDetailListBean.class);
                if (detailInfo != null) {
                    if (navigations != null) {
                        navigations.clear();
                    }
                    showNavigations(detailInfo.getData().getNavigations());
                    showDetail(detailInfo.getData());
                    saveRecords(detailInfo.getData().getNavigations());
                }
            }

            @Override
            public void onError(NetworkError error) {
                dialogHelper.dismissLoading();
                // Server errors, timeouts and all other failures each get their own toast.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // The loading dialog is shown after the call starts so it can be given dataCall to cancel.
        dialogHelper.showLoading("", null, dataCall);
    }

    /**
     * Both calls are cancelled in onDestroy if still pending.
     */
    private Network.Cancelable dataCall;
    private Network.Cancelable countCall;

    /**
     * 获得一个音频下载数据库辅助工具
     */
    public AudioDownloadOpenHelper getDownloadHelper() {
        // Created on first use and reused afterwards.
        if (audioDownloadHelper == null) {
            audioDownloadHelper = new AudioDownloadOpenHelper();
        }
        return audioDownloadHelper;
    }

    public AudioRecordOpenHelper getRecordHelper() {
        if (audioRecordHelper == null) {
            audioRecordHelper = new AudioRecordOpenHelper();
        }
        return audioRecordHelper;
    }

    private MessageDialogFragment tipsDialog;

    /**
     * Any earlier dialog under the same tag is dismissed first. Confirming deletes the file and
     * the download row keyed columnId + rank, then clears the row's downloaded flag and progress;
     * the row is read by position when the button is pressed.
     */
    private void confirmDelete(final AudioColumnDetailListBean.Navigation navigation, final int pos) {
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_dlg_del_confirm), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_del));
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                deleteLocalFile(navigation);
                getDownloadHelper().deleteByKey(columnId + getDisplayedNavigations().get(pos).getRank());
                tipsDialog.dismissAllowingStateLoss();
                getDisplayedNavigations().get(pos).setDownLoad(false);
                getDisplayedNavigations().get(pos).setDownProgress(0);
                navigationAdapter.notifyItemChanged(pos);
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }

        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }


    /**
     * Deletes only when the path names an existing regular file; any exception is printed and not
     * rethrown.
     */
    private void deleteLocalFile(AudioColumnDetailListBean.Navigation dataBean) {
        try {
            File fileDir = new File(AppDirectories.getInstance().getAudioFilePath(dataBean, columnId));
            if (fileDir.exists() && fileDir.isFile()) {
                fileDir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges FileDownloader events for one row to toasts, local broadcasts and the download
     * table.
     */
    private class DownloadCallback {
        private WeakReference<BaseActivity> activityRef;
        private ProcessView progressView;
        private ImageView downloadIcon;
        private AudioColumnDetailListBean.Navigation navigation;

        public DownloadCallback(WeakReference<BaseActivity> activityRef, ProcessView progressView, ImageView downloadIcon) {
            this.activityRef = activityRef;
            this.progressView = progressView;
            this.downloadIcon = downloadIcon;
        }

        public void onStarted(com.liulishuo.filedownloader.BaseDownloadTask task) {
        }

        public void onRetry() {
        }

        /**
         * Only broadcasts when the size is known; 512 of 2048 bytes gives 25. The position is
         * found again by identity, so a row not on the current page sends -1 and the receiver
         * ignores it.
         */
        public void updateProgress(int progress, int max, int position) {
            if (max > 0) {
                progressView.setMax(100);
                position = getDisplayedNavigations().indexOf(navigation);
                Intent intent = new Intent();
                intent.setAction(downloadProgressAction);
                intent.putExtra(downloadSuccessAction, position);
                intent.putExtra("columnId", columnId);
                intent.putExtra(downloadIdExtra, navigation.getDownLoadId());
                intent.putExtra(downloadProgressAction, (int) (((float) progress / (float) max) * 100));
                LocalBroadcastManager.getInstance(AudioListDetailAct.this).sendBroadcast(intent);
            }
        }

        public void onComplete(com.liulishuo.filedownloader.BaseDownloadTask task, int position) {
            // The item may have moved or left the shown page since the download started.
            position = getDisplayedNavigations().indexOf(navigation);
            progressView.setMax(task.getTotalBytes());
            progressView.setProgress(task.getSoFarBytes());
            showToast(getString(R.string.main_tips_download_book_complete));
            Intent intent = new Intent();
            intent.setAction(downloadSuccessAction);
            intent.putExtra(downloadSuccessAction, position);
            intent.putExtra("columnId", columnId);
            LocalBroadcastManager.getInstance(AudioListDetailAct.this).sendBroadcast(intent);
            navigation.setDownLoad(true);
            // Resetting the id to -1 makes the next tap in onDownload take the startDownload
            // branch rather than the paused branch.
            navigation.setDownLoadId(-1);
            if (position != -1) {
                getAdapter().notifyItemChanged(position);
            }
             // The check runs before this download's row is inserted below, so the count request
             // goes out only for the first part of this column stored locally.
             List<AudioDownload> audioDownloads = new ArrayList<>();
                for (AudioDownload download : getDownloadHelper().loadAll()) {
                    if (download.getAudioId().equals(columnId)) {
                        audioDownloads.add(download);
                    }
                }
                if (audioDownloads.size() == 0) {
                    requestDownloadCount();
                }

            if (audioDetail != null) {
                AudioDownload audioDownload = new AudioDownload();
                // The same columnId + rank key showNavigations loads and confirmDelete removes;
                // the entry is written only when the header has loaded.
                audioDownload.setRankId(columnId + navigation.getRank());
                audioDownload.setAudioId(columnId);
                audioDownload.setAudioTitle(audioDetail.getName());
                audioDownload.setCoverImage(audioDetail.getCoverImage());
                audioDownload.setAudioInstruction(audioDetail.getInstruction());
                audioDownload.setDownProgress(100);
                audioDownload.setIsTask(false);
                audioDownload.setSubAudioRank(navigation.getRank() + "");
                audioDownload.setSubAudioCreateTime(navigation.getDate());
                audioDownload.setSubAudioDownPath(task.getPath());
                audioDownload.setSubAudioFileUrl(task.getUrl());
                audioDownload.setSubAudioMd5(navigation.getMd5());
                audioDownload.setSubAudioName(navigation.getName());
                audioDownload.setSubAudioSize(navigation.getSize() + "");
                audioDownload.setSubAudioTotalTime("" + navigation.getTime());
                getDownloadHelper().insertOrReplace(audioDownload);
            }
        }

        /**
         * Restores the download icon so the row can be tapped again.
         */
        public void onError(Throwable value) {
            showToast(getString(R.string.main_tips_download_book_err));
            downloadIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }

        public void onDownloadFailed() {
            showToast(getString(R.string.main_tips_download_book_err));
        }

        private void showToast(String msg) {
            // Skips the toast when the screen has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            CommonUtil.showToast(activityRef.get(), msg, 1000);
        }

    }

    /**
     * Unregisters both receivers, cancels pending calls and, unless the task has expired, starts
     * InitIntentService with command 9 and the column id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(downloadSuccessReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadSuccessReceiver);
        }
        if (downloadProgressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadProgressReceiver);
        }
        if (dataCall != null && !dataCall.isCanceled()) {
            dataCall.cancel();
        }
        if (countCall != null && !countCall.isCanceled()) {
            countCall.cancel();
        }
        if (!isHistory) {
            startService(new Intent(this, InitIntentService.class).
                    putExtra("action_command", 9).
                    putExtra("data_listen_record_detail_audio", columnId));
        }
    }

    /**
     * Opens without task or parts, so every part is shown and no result is set.
     */
    public static void start(Context act, String columnId, String titleName, String createTime) {
        Intent intent = new Intent(act, AudioListDetailAct.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("titleName", titleName);
        intent.putExtra("createTime", createTime);
        act.startActivity(intent);
    }

    /**
     * Sets the bookshelf flag; with true the list comes only from local downloads.
     */
    public static void startFromShelf(Context act, String columnId, String titleName, String createTime, boolean fromBook) {
        Intent intent = new Intent(act, AudioListDetailAct.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("titleName", titleName);
        intent.putExtra("createTime", createTime);
        intent.putExtra("isFromBookShelf", fromBook);
        act.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK with the column id back when parts is non-empty.
     */
    public static void startForResult(Activity act, int requestCode, String columnId, String titleName, String createTime, String taskId, String parts) {
        Intent intent = new Intent(act, AudioListDetailAct.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("titleName", titleName);
        intent.putExtra("createTime", createTime);
        intent.putExtra("taskId", taskId);
        intent.putExtra("parts", parts);
        act.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithHistory(Activity act, int requestCode, String columnId, String titleName, String createTime, String taskId, String parts, boolean ishistory) {
        Intent intent = new Intent(act, AudioListDetailAct.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("titleName", titleName);
        intent.putExtra("createTime", createTime);
        intent.putExtra("taskId", taskId);
        intent.putExtra("parts", parts);
        intent.putExtra("isHistory", ishistory);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Creates a zero-progress record for every part that has none under the current key. The task
     * id is stored only for ranks in rankList; a non-numeric time throws NumberFormatException
     * from Double.valueOf.
     */
    private void saveRecords(String jsonStr) {
        List<AudioColumnDetailListBean.Navigation> list = new Gson().fromJson(jsonStr, new TypeToken<List<AudioColumnDetailListBean.Navigation>>() {
        }.getType());

        if (list == null) {
            return;
        }

        for (AudioColumnDetailListBean.Navigation dataBean : list) {
            AudioRecord audioRecord = getRecordHelper().load(UserManager.getInstance().getUser().getUid() + taskId + columnId + dataBean.getRank());
            if (null == audioRecord) {
                boolean isContained = false;
                if (rankList.size() > 0) {
                    for (Integer rank : rankList) {
                        // The Integer is unboxed for the comparison, so equal ranks match by
                        // value.
                        if (rank == dataBean.getRank()) {
                            isContained = true;
                            break;
                        }
                    }
                }
                Double time = 0.0;
                if (!TextUtils.isEmpty(dataBean.getTime()))
                    time = Double.valueOf(dataBean.getTime());
                // The key matches the one showNavigations and refreshListenProgress load; the
                // creation time is stored as millisecond text.
                audioRecord = new AudioRecord(UserManager.getInstance().getUser().getUid() + taskId + columnId + dataBean.getRank(), 0, columnId, "" + dataBean.getRank(), (System.currentTimeMillis() + ""), 0, 0, isContained ? taskId : "", time, UserManager.getInstance().getUser().getUid(), "0");
                getRecordHelper().insertOrReplace(audioRecord);
            }
        }
    }

    /**
     * Runs when returning to this screen, for example from the player, so listen progress is
     * re-read from the records.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshListenProgress();
    }

    /**
     * Recomputes progress for the adapter's shown rows without the 0.99 rounding: 0.994 gives
     * "0.99" and 99 here, where showNavigations shows 100.
     */
    private void refreshListenProgress() {
        if (navigationAdapter == null) {
            return;
        }
        for (AudioColumnDetailListBean.Navigation dataBean : navigationAdapter.getDisplayList()) {
            AudioRecord audioRecord = getRecordHelper().load(UserManager.getInstance().getUser().getUid() + taskId + columnId + dataBean.getRank());
            if (audioRecord != null) {
                if (dataBean.getRank() == Integer.valueOf(audioRecord.getAudioRank())){
                    double realPress = audioRecord.getEffectiveTime() / audioRecord.getTotalTime();
                    if (realPress != 0) {
                        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                        realPress = (Double.valueOf(df.format(realPress)) * 100);
                        dataBean.setListenProgress((int) Math.round(realPress));
                    } else {
                        if (audioRecord.getActualTime() > 0) {
                            dataBean.setListenProgress(1);
                        } else {
                            dataBean.setListenProgress(0);
                        }
                    }
                }
            }
        }
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * 增加音频下载数量
     */
    private void requestDownloadCount() {
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            @RestfulUrlPlaceHolder
            String id = columnId;

            @Override
            public String host() {
                return "audio_download_number_count_url";
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }
        };
        if (countCall != null && !countCall.isCanceled()) {
            countCall.cancel();
        }
        countCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                dialogHelper.dismissLoading();
                final String message = response.optString("message");
            }

            @Override
            public void onError(NetworkError error) {
                dialogHelper.dismissLoading();
            }
        });
    }
}
