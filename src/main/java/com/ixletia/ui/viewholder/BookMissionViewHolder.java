/*
 * Renders one mission row for either a downloadable book or an audio item, and drives the book
 * file download from the row's action button. bindBook or bindAudio fills the views and stores the
 * bound item. onClick then reads that stored state to open the book, pause or start its download,
 * or hand the audio to a listener. Download state is looked up in FileDownloader by the task id
 * kept in itemType and in the book's taskID, and is shown through setData, setExtra and reset. A
 * book file only counts as ready when its MD5 matches the book's checksum.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.helper.BookMissionOpenHelper;
import com.ixletia.ui.adapter.BaseDownloadAdapter;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.BookListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import analytics.StatisticsHelper;
import ui.widget.FrescoImageLoader;
import utils.AppDirectories;
import utils.CommonUtil;
import utils.TimeUtil;

import greendao.robot.BookMission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.util.SHA1;
import org.json.JSONArray;
import org.json.JSONException;

import ui.widget.ProcessView;

public class BookMissionViewHolder extends ActionViewHolder implements View.OnClickListener {

    /**
     * bookListener and audioListener come from the provider in the constructor, so the share
     * button routes to whatever host and task listener the adapter supplies; onClick checks each
     * for null before use.
     */
    BookListener bookListener;
    BaseDownloadAdapter.OnDownloadTaskListener audioListener;
    StudyEventAdapter.AudioTaskListener audioDownloadListener;
    BaseDownloadAdapter provider;
    /**
     * Attached to every download task this holder creates, alongside the per-task
     * MissionDownloadListener that onClick binds through the provider.
     */
    FileDownloadListener downloadListener;
    public TextView titleView;
    public TextView durationLabel;
    public TextView durationView;
    public TextView progressText;
    public TextView shareView;
    public TextView doView;
    public ProcessView processView;
    public View bottomLine;
    ProgressBar progressBar;
    ImageView tagImage;
    /**
     * onClick tests book before audio, so a row filled by bindBook acts as a book row; bindAudio
     * sets book and record to null so that the audio branches can be reached.
     */
    private BookObj book;
    private MissionRecord record;
    private StudyEventAudioMissionJsonBean.DataBean audioData;
    private StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio;
    private SimpleDraweeView coverView;
    /**
     * Created on first use by getOpenHelper and then kept for the life of the holder.
     */
    private BookMissionOpenHelper openHelper;

    /**
     * Asked to bind again by notifyCallback after either button is handled.
     */
    AbstractItemViewHolder callback;
    TextView timeNumberView;
    TextView readTaskView;

    public BookMissionViewHolder(ViewGroup parent, FileDownloadListener downloadListener, BaseDownloadAdapter provider, AbstractItemViewHolder callback, StudyEventAdapter.AudioTaskListener audioDownloadListener) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params without adding it, since the list attaches the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_book, parent, false));
        this.provider = provider;
        bookListener = provider.getHost();
        audioListener = provider.getTaskListener();
        this.audioDownloadListener = audioDownloadListener;
        this.downloadListener = downloadListener;
        this.callback = callback;
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        durationLabel = (TextView) itemView.findViewById(R.id.tv_label_duration);
        durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        tagImage = (ImageView) itemView.findViewById(R.id.iv_task_tag);
        shareView = (TextView) itemView.findViewById(R.id.tv_share);
        doView = (TextView) itemView.findViewById(R.id.tv_do);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
        processView = (ProcessView) itemView.findViewById(R.id.view_progress);
        bottomLine = itemView.findViewById(R.id.bottom_line);
        timeNumberView = (TextView) itemView.findViewById(R.id.tv_time_number);
        readTaskView = (TextView) itemView.findViewById(R.id.tv_task_read);

        // The progress view works on a 0 to 100 scale, matching the whole-number percentages
        // computed in setData and setExtra.
        processView.setMax(100);
        shareView.setOnClickListener(this);
        doView.setOnClickListener(this);
    }

    /**
     * Calls callback.bind only when a record with task info or audio data with a task is bound.
     * For example, an audio row whose getTask() is null returns without rebinding.
     */
    private void notifyCallback() {
        if (record == null && audioData == null) {
            return;
        }
        MissionInfo missionInfo = record == null ? null : record.getTaskInfo();
        StudyEventAudioMissionJsonBean.DataBean.TaskBean task = audioData == null ? null : audioData.getTask();
        if (missionInfo == null && task == null) {
            return;
        }

        if (callback != null) {
            callback.bind();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareView) {
            if (book != null) {
                // A remaining day count of exactly 0 marks the item overdue: a toast shows for
                // 1000 ms and nothing is selected.
                if (book.getLastDaysCount() == 0) {
                    CommonUtil.showToast(itemView.getContext(), itemView.getContext().getString(R.string.main_tips_overdue), 1000);
                } else if (bookListener != null) {
                    bookListener.onBookSelected(book);
                }
            } else if (audio != null) {
                if (audio.getLastDaysCount() == 0) {
                    CommonUtil.showToast(itemView.getContext(), itemView.getContext().getString(R.string.main_tips_overdue), 1000);
                } else if (audioListener != null) {
                    audioListener.onAudioSelected(audio);
                }
            }

            notifyCallback();
        } else if (v == doView) {
            if (book != null) {
                // The status is looked up by the current task id in itemType together with the
                // book's file path.
                byte status = FileDownloader.getImpl().getStatus(itemType, AppDirectories.getInstance().getBookFilePath(book));

                // isFileComplete may delete a file whose checksum does not match when the status
                // is completed, so this check can remove the file before the later branches run.
                if (isFileComplete(status)) {
                    if (book.getLastDaysCount() == 0) {
                        StatisticsHelper.getInstance().trackChannelShared(book.getId(), 100006);
                        CommonUtil.showToast(itemView.getContext(), itemView.getContext().getString(R.string.main_tips_overdue), 1000);
                        return;
                    } else {
                        StatisticsHelper.getInstance().trackChannelShared(book.getId(), 100006);
                        if (bookListener != null) {
                            bookListener.onBookMission(book, record);
                        }
                        // After the book is handed to the listener, the row switches to its
                        // downloaded look with the read label.
                        reset();
                    }
                } else if (isDownloading(status)) {
                    // A second click while the task is pending, connected or in progress pauses it
                    // instead of starting another task.
                    FileDownloader.getImpl().pause(itemType);
                } else {

                    StatisticsHelper.getInstance().trackChannelClicked(book.getId(), 100006);

                    // Progress callbacks are limited to 100 over the whole download, which fits
                    // the 0 to 100 progress scale.
                    BaseDownloadTask downloadTask = FileDownloader.getImpl().create(book.getFile())
                            .setPath(AppDirectories.getInstance().getBookFilePath(book))
                            .setCallbackProgressTimes(100)
                            .setForceReDownload(false)
                            .setListener(downloadListener);

                    // Storing the new id on both the book and itemType lets a later bindBook on
                    // the same book object find this task's status, and lets the next click pause
                    // it.
                    book.taskID = downloadTask.getId();
                    itemType = downloadTask.getId();

                    // The provider keeps the task and maps its id to a listener for this holder,
                    // book and record; this happens before start() so that the first callbacks
                    // already find it.
                    provider.putTask(downloadTask);
                    provider.bindTaskHolder(itemType, new MissionDownloadListener(this, book, record));

                    downloadTask.start();

                    Map<String,Object> eventMap = new HashMap<String,Object>();
                    eventMap.put("book_name",book.getName());
                    eventMap.put("book_iid",book.getId());
                    eventMap.put("special_name","");
                    eventMap.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(BaseApplication.getInstance(), "book_download", eventMap);

                }
            } else if (audio != null && audioDownloadListener != null) {
                // Audio rows never download here; the item and its data go straight to the audio
                // listener.
                audioDownloadListener.onAudioSelected(audio, audioData);
            }

            notifyCallback();
        }
    }

    private BookMissionOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new BookMissionOpenHelper();

        }
        return openHelper;
    }

    private String buildMissionKey(String missionId, String bookId) {
        // The key is the SHA-1 of the mission id followed directly by the book id. For example,
        // mission "m1" and book "b2" hash the string "m1b2".
        return SHA1.encode(missionId + bookId);
    }

    /**
     * Loads the chapters stored under this mission and book key and copies them onto the book
     * before rendering, so the part or full tag below reflects saved data.
     */
    public void bindBook(BookObj book, MissionRecord record, boolean group) {
        String key = buildMissionKey(record.getId(), book.getId());
        BookMission info = getOpenHelper().load(key);
        if (info != null) {
            book.setChapters(info.getChapters());
        }
        this.book = book;
        this.record = record;


        // The cover is reset to its fixed book size on every bind, because bindAudio reshapes the
        // same view to a square and holders are reused.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        int tempCoverWDP = (int) itemView.getContext().getResources().getDimension(R.dimen.x217);
        int tempCoverHDP = (int) itemView.getContext().getResources().getDimension(R.dimen.y306);
        layoutParams.width =tempCoverWDP;
        layoutParams.height =tempCoverHDP;
        coverView.setLayoutParams(layoutParams);

        if (book != null) {
            durationLabel.setText(getString(R.string.main_mission_label_book_time_use));

            if (!TextUtils.isEmpty(book.getName())) {
                titleView.setText(book.getName());
            } else {
                titleView.setText("");
            }

            if (book.getEffectiveTime() >= 0) {
                durationView.setText(TimeUtil.formatDurationHours(book.getEffectiveTime()));
            } else {
                durationView.setText("");
            }

            // Book-task missions and other missions use different progress strings, but both show
            // the same whole-number percentage on the bar. A negative progress clears the text and
            // empties the bar.
            if (book.getProcess() >= 0) {
                if (record.getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK)
                    progressText.setText(formatString(R.string.main_mission_book_format_progress,"" + book.getProcess(),"%"));
                else
                    progressText.setText(formatString(R.string.main_mission_progressed,""+book.getProcess())+ "%");
                progressBar.setProgress(book.getProcess());
            } else {
                progressText.setText("");
                progressBar.setProgress(0);
            }

            if (!TextUtils.isEmpty(book.getCoverImage())) {
                FrescoImageLoader.loadImage(book.getCoverImage(), coverView);
            } else {
                FrescoImageLoader.loadImage("", coverView);
            }

            // While the provider reports an empty state the tag is hidden. Otherwise the chapters
            // JSON decides the tag: an empty string, "[]" or text that fails to parse gives the
            // full tag, while "[1,2]" gives the part tag.
            if (!provider.isEmptyState()) {
                if (TextUtils.isEmpty(book.getChapters())) {
                    tagImage.setImageResource(R.drawable.ic_task_book_full);
                } else {
                    try {
                        JSONArray array = new JSONArray(book.getChapters());
                        if (array.length() == 0) {
                            tagImage.setImageResource(R.drawable.ic_task_book_full);
                        } else {
                            tagImage.setImageResource(R.drawable.ic_task_book_part);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tagImage.setImageResource(R.drawable.ic_task_book_full);
                    }
                }
                tagImage.setVisibility(View.VISIBLE);
            } else {
                tagImage.setVisibility(View.GONE);
            }


            // Missions that are not book tasks hide the duration and tag and show this book's
            // period from the record detail, matched by book id. A period of 0 or less shows "0".
            // If no entry matches, the text left from an earlier bind stays.
            if (record.getTaskInfo().getType() != MissionInfo.TYPE_BOOK_TASK) {
                durationLabel.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
                timeNumberView.setVisibility(View.VISIBLE);
                readTaskView.setVisibility(View.VISIBLE);
                for (int i=0;i<record.getDetail().size();i++){
                    if(record.getDetail().get(i).book.equals(book.getId())){
                        if(record.getDetail().get(i).period>0){
                            timeNumberView.setText(""+record.getDetail().get(i).period);
                        }else{
                            timeNumberView.setText("0");
                        }
                        break;
                    }
                }
            } else {
                durationLabel.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                tagImage.setVisibility(View.VISIBLE);
                timeNumberView.setVisibility(View.GONE);
                readTaskView.setVisibility(View.GONE);
            }


            // Restores the download look of a reused row: a verified file shows the read state, an
            // active task shows its live bytes, and any other status goes through setData.
            itemType = book.taskID;
            byte status = FileDownloader.getImpl().getStatus(itemType, AppDirectories.getInstance().getBookFilePath(this.book));

            if (isFileComplete(status)) {
                reset();
            } else if (isDownloading(status)) {
                setExtra(status, getSoFarBytes(itemType), getTotalBytes(itemType));
            } else {
                // book.taskID equals itemType at this point, so these byte counts belong to the
                // same task whose status was just read.
                setData(status, getSoFarBytes(book.taskID), getTotalBytes(book.taskID));
            }
        } else {
            titleView.setText("");
            durationView.setText("");
            progressText.setText("");
            progressBar.setProgress(0);
            FrescoImageLoader.loadImage("", coverView);
            tagImage.setVisibility(View.GONE);
        }
    }

    public void bindAudio(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio, StudyEventAudioMissionJsonBean.DataBean audioData, boolean group) {
        this.audio = audio;
        this.audioData = audioData;
        this.book = null;
        this.record = null;

        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        // Setting the width to the current height makes the audio cover square.
        layoutParams.width = layoutParams.height;
        coverView.setLayoutParams(layoutParams);

        // Audio rows show no download progress, so the progress view is hidden and stays hidden.
        processView.setVisibility(View.GONE);
        durationLabel.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        timeNumberView.setVisibility(View.GONE);
        readTaskView.setVisibility(View.GONE);

        if (audio != null) {
            doView.setText(getString(R.string.main_mission_book_status_listen));

            durationLabel.setText(getString(R.string.main_mission_label_audio_time_use));

            if (!TextUtils.isEmpty(audio.getName())) {
                titleView.setText(audio.getName());
            } else {
                titleView.setText("");
            }

            if (audio.getActualTime() >= 0) {
                durationView.setText(TimeUtil.formatDurationHours(audio.getActualTime()));
            } else {
                durationView.setText("");
            }

            if (audio.getProcess() >= 0) {
                // Audio progress uses its own format string; a negative value clears the text and
                // empties the bar.
                progressText.setText(formatString(R.string.main_mission_book_format_progress_audio,""+audio.getProcess(),"%"));
                progressBar.setProgress(audio.getProcess());
            } else {
                progressText.setText("");
                progressBar.setProgress(0);
            }

            if (!TextUtils.isEmpty(audio.getCoverImage())) {
                FrescoImageLoader.loadImage(audio.getCoverImage(), coverView);
            } else {
                FrescoImageLoader.loadImage("", coverView);
            }

            tagImage.setVisibility(View.VISIBLE);
            // Unlike books, the part or full tag for audio comes straight from the item's flag and
            // is always shown.
            if (audio.isAllParts()) {
                tagImage.setImageResource(R.drawable.ic_task_book_full);
            } else {
                tagImage.setImageResource(R.drawable.ic_task_book_part);
            }
        } else {
            titleView.setText("");
            durationView.setText("");
            progressText.setText("");
            progressBar.setProgress(0);
            FrescoImageLoader.loadImage("", coverView);
            tagImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the book's file exists and its MD5 equals a non-empty book checksum.
     * If the file is missing, its parent folders are created and false is returned. The status
     * argument only decides whether a mismatched file is deleted.
     */
    public boolean isFileComplete(int status) {
        if (book == null) {
            return false;
        }

        boolean complete = false;
        File file = new File(AppDirectories.getInstance().getBookFilePath(book));
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else if (file.isFile()) {
            String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(file);
            if (!TextUtils.isEmpty(book.getMd5()) && md5.equals(book.getMd5())) {
                complete = true;
            } else if (isInvalidStatus(status)) {
                // a finished download whose checksum does not match is discarded
                file.delete();
            }
        }

        return complete;

    }

    /**
     * Total size in bytes that FileDownloader reports for the given task id.
     */
    public long getTotalBytes(int taskId) {
        return FileDownloader.getImpl().getTotal(taskId);
    }

    /**
     * Bytes received so far that FileDownloader reports for the given task id.
     */
    public long getSoFarBytes(int taskId) {
        return FileDownloader.getImpl().getSoFar(taskId);
    }

    @Override
    public void reset() {
        processView.setMax(100);
        processView.setProgress(100);
        processView.setVisibility(View.GONE);
        doView.setText(R.string.main_mission_book_status_read);
    }

    @Override
    public void setData(int status, long sofar, long total) {
        // Percent is sofar over total, cut to a whole number. For example, 512 of 2048 bytes gives
        // 0.25, so the bar shows 25. A zero or negative count on either side shows 0.
        if (sofar <= 0 || total <= 0) {
            processView.setProgress(0);
        } else {
            float percent = sofar / (float) total;
            processView.setProgress((int) (percent * 100));
        }

        // Label order does not matter. The error and pending cases still reach their own blocks, and
        // default only catches other values. Only default hides the progress view. The other cases
        // leave its visibility as it is.
        switch (status) {

            case FileDownloadStatus.connected: {
                // connected: leave the current label as it is
                break;
            }

            case FileDownloadStatus.paused: {
                doView.setText(R.string.main_mission_book_status_download_pause);
                break;
            }

            default: {
                doView.setText(R.string.main_mission_book_status_download);
                processView.setVisibility(View.GONE);
                break;
            }

            case FileDownloadStatus.error: {
                doView.setText(R.string.main_mission_book_status_download_err);
                break;
            }

            case FileDownloadStatus.pending: {
                doView.setText(R.string.main_mission_book_status_download_pend);
                break;
            }
        }
    }

    @Override
    public void setExtra(int status, long sofar, long total) {
        // Only status progress makes the progress view visible. Other statuses just update it.
        if (status == FileDownloadStatus.progress) {

            if (processView.getVisibility() != View.VISIBLE) {
                processView.setVisibility(View.VISIBLE);
            }

        }
        // Progress text and bar only change when the total is known. For example, 3 of 7 bytes
        // gives 42.857, cut to 42, and the label is formatted with "42" and "%".
        if (total > 0) {
            int sofarint = (int) (sofar / (float) total * 100);
            processView.setProgress(sofarint);
            doView.setText(formatString(R.string.main_mission_book_status_downloading_format,sofarint+"","%"));
        }
    }

    /**
     * Returns true only for the completed status; isFileComplete uses it to decide whether a file
     * with a mismatched checksum is deleted.
     */
    public boolean isInvalidStatus(int status) {
        if (status == FileDownloadStatus.completed) {

            return true;
        }
        return false;
    }

    /**
     * Statuses progress, pending and connected count as in progress. bindBook sends these to setExtra, and a click on
     * them goes to the downloader instead of starting a new task.
     */
    public boolean isDownloading(int status) {
        switch (status) {
            case FileDownloadStatus.progress:
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected: {

                return true;
            }

            default: {

                return false;
            }
        }
    }
}
