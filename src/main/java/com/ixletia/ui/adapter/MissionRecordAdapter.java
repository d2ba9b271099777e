/*
 * Shows reading-mission records as rows built from the task's name, date range, description and
 * first book, each with a download-or-read button. setRecords swaps the list and redraws. Each
 * MissionViewHolder binds one record and picks its visible buttons from the task start time and
 * the logged-in user's permissions. It forwards clicks to the OnItemActionListener, and with no
 * listener set no click has an effect. Tapping the status button checks the book file's state with
 * FileDownloader and then opens the book, pauses a running download or starts a new one. The new
 * download's listener updates that holder's label and saves the finished book to the shelf
 * database.
 */
package com.ixletia.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.MissionRecord;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.a.analytics.Analytics;

import analytics.StatisticsHelper;
import greendao.robot.User;
import ui.widget.FrescoImageLoader;
import utils.AppDirectories;
import utils.CommonUtil;
import utils.SpanTextUtils;
import utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionRecordAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list so getItemCount works before setRecords. setRecords then replaces
     * this reference with the caller's list.
     */
    private List<MissionRecord> records = new ArrayList<>();
    private OnItemActionListener listener;
    /**
     * Id of the last download task started from any row. It is shared by all holders because they
     * are inner classes of this adapter, and bind passes it as the state argument of
     * isBookDownloaded.
     */
    private int downloadId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MissionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Replaces the list and redraws every row, so callers need no separate notify call.
     */
    public void setRecords(List<MissionRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public List<MissionRecord> getRecords() {
        return records;
    }

    public MissionViewHolder createHolder(ViewGroup parent, int viewType) {

        return new MissionViewHolder(parent);
    }

    public void bindHolder(MissionViewHolder holder, int position) {
        // The position goes to the holder so its click handlers can report which row was acted on.
        holder.bind(records.get(position), position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the row's buttons. Each receives the adapter position captured when the row
     * was bound, and onRead also gets the book and the record id.
     */
    public interface OnItemActionListener {
        void onRead(BookObj book, String taskId, int position);

        void onEdit(int position);

        void onFinish(int position);

        void onPush(int position);
    }

    /**
     * Holds one row's views plus state from its latest bind. The book and taskStarted fields are
     * overwritten on every bind, and the click handlers and download listener read those fields,
     * not the values captured at creation.
     */
    public class MissionViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        TextView titleView, remarkView, timeView, pushStatus;
        TextView statusView, editView, overView;
        TextView bookNameView, authorsView, publisherView, publishTimeView, readLengthView, progressText;
        ProgressBar progressBar;
        LinearLayout statusLayout, editLayout, overLayout, pushLayout;
        private BookObj book;
        /**
         * Created on first use by getShelfHelper when a download completes, then reused by this
         * holder.
         */
        BookShelfOpenHelper bookShelfHelper;
        private boolean taskStarted;

        public MissionViewHolder(ViewGroup parent) {
            // Inflated without attaching to the parent, because RecyclerView adds the row view
            // itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_read, parent, false));
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.left_iv);
            pushStatus = (TextView) itemView.findViewById(R.id.tv_push_out);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            remarkView = (TextView) itemView.findViewById(R.id.task_remark);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            //左侧id为1的部分要改显示成阅读和下载状态，例如阅读、下载、下载3%、已读
            statusView = (TextView) itemView.findViewById(R.id.left1_tv);
            //左侧id为2的文字要改显示成编辑
            editView = (TextView) itemView.findViewById(R.id.left2_tv);
            pushLayout = (LinearLayout) itemView.findViewById(R.id.push_out);
            //左侧id为3的文字要改显示成结束
            overView = (TextView) itemView.findViewById(R.id.left3_tv);
            bookNameView = (TextView) itemView.findViewById(R.id.book_name);
            authorsView = (TextView) itemView.findViewById(R.id.book_authors);
            publisherView = (TextView) itemView.findViewById(R.id.book_from);
            publishTimeView = (TextView) itemView.findViewById(R.id.book_time);
            readLengthView = (TextView) itemView.findViewById(R.id.read_length);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.left1_ll);
            editLayout = (LinearLayout) itemView.findViewById(R.id.left2_ll);
            overLayout = (LinearLayout) itemView.findViewById(R.id.left3_ll);
        }

        public void bind(final MissionRecord record, final int position) {
            if (record != null && record.getTaskInfo() != null) {
                // Only the task's first book is used. It is null when the task lists no books, and
                // startReading then does nothing.
                book = record.getTaskInfo().getBooks() != null && !record.getTaskInfo().getBooks().isEmpty() ? record.getTaskInfo().getBooks().get(0) : null;
                if (record.getTaskInfo() != null) {
                    titleView.setText(record.getTaskInfo().getName());
                    // Cleared first because the range is built by appending and the view is
                    // recycled. Start only gives "date-", end only gives "date ", and both give
                    // "date-date ".
                    timeView.setText("");
                    if (record.getTaskInfo().getStartTime() > 0) {
                        // Task times are in seconds, which is why they are multiplied by 1000 here
                        // and compared with System.currentTimeMillis below.
                        timeView.setText(TimeUtil.formatDateDot(record.getTaskInfo().getStartTime() * 1000));
                        timeView.append("-");
                    }
                    if (record.getTaskInfo().getEndTime() > 0) {
                        timeView.append(TimeUtil.formatDateDot(record.getTaskInfo().getEndTime() * 1000) + " ");
                    }
                    // The description row is hidden when empty. Its text is set only when a
                    // description is present.
                    remarkView.setVisibility(TextUtils.isEmpty(record.getTaskInfo().getDescription()) ? View.GONE : View.VISIBLE);
                    if (!TextUtils.isEmpty(record.getTaskInfo().getDescription())) {
                        remarkView.setText(record.getTaskInfo().getDescription());
                    }


                    /**
                     * 推荐到党委
                     */
                    if (record.getTaskInfo().isRecommend()) {//已推荐到党委
                        // Already recommended: no icon and gray text. The push click handler
                        // compares the label against the exact unrecommended text, so these
                        // strings decide which rows can push.
                        pushStatus.setCompoundDrawables(null, null, null, null);
                        pushStatus.setText("已推荐到党委");
                        pushStatus.setTextColor(itemView.getResources().getColor(R.color.txt_gray_light));
                    } else {
                        // A drawable passed to setCompoundDrawables needs bounds set first. Here
                        // the bounds are the drawable's minimum width and height.
                        Drawable push = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_push);
                        push.setBounds(0, 0, push.getMinimumWidth(), push.getMinimumHeight());
                        pushStatus.setCompoundDrawables(push, null, null, null);
                        pushStatus.setText("推荐到党委");
                        pushStatus.setTextColor(itemView.getResources().getColor(R.color.recommend_read_red_push));
                    }
                }

                // A start time of 0 gives a stamp of 0, which is never later than now, so a task
                // without a start time counts as started.
                long stamp = record.getTaskInfo().getStartTime() * 1000;
                long curTimeStamp = System.currentTimeMillis();
                taskStarted = curTimeStamp >= stamp;
                // Book name, cover, author, publisher, reading time and progress are filled only
                // when the task has at least one book.
                if (record.getTaskInfo().getBooks() != null && record.getTaskInfo().getBooks().size() > 0) {
                    bookNameView.setText(record.getTaskInfo().getBooks().get(0).getName());
                    FrescoImageLoader.loadImage(record.getTaskInfo().getBooks().get(0).getCoverImage(), coverImage);
                    authorsView.setText(itemView.getContext().getString(R.string.main__book_material_format_author, record.getTaskInfo().getBooks().get(0).getAuthor()));
                    publisherView.setText(itemView.getContext().getString(R.string.main_material_format_publisher_book, record.getTaskInfo().getBooks().get(0).getPublisher()));
                    publishTimeView.setText(itemView.getContext().getString(R.string.main_material_format_publish_time_book, record.getTaskInfo().getBooks().get(0).getPublishTime()));
                    // Reading time shows only for a started task whose first book has a
                    // non-negative effective time. Every other case shows the fixed zero-hours
                    // text.
                    if (record.getTaskInfo().getBooks().get(0).getEffectiveTime() >= 0 && taskStarted) {//不跟未开始的任务显示阅读时长
                        readLengthView.setText(TimeUtil.formatDurationHours(record.getTaskInfo().getBooks().get(0).getEffectiveTime()));
                    } else {
                        readLengthView.setText("0小时");
                    }
                    // Before the start, the bar and the percentage both show 0 whatever the
                    // record's process value is. They use the same taskStarted test, so they
                    // always agree.
                    progressBar.setProgress(taskStarted ? record.getProcess() : 0);//未开始不显示进度
                    SpanTextUtils.setThreePartText("完成度", "%",
                            taskStarted ? ("" + record.getProcess()) : "0", 10, 10, 10,
                            R.color.txt_black, R.color.recommend_read_red, R.color.txt_black, progressText, itemView.getContext(), false);
                }

                //获取登陆用户信息
                User user = UserManager.getInstance().getUser();
                // With no logged-in user, button visibility and the status label are left as they
                // were. The click handlers below are still attached.
                if (user != null) {
                    // The push button needs the RT permission plus a started task. hasPermission
                    // already returns true for a chief.
                    if (hasPermission("RT") && taskStarted) {//未开始不显示推荐按钮
                        pushLayout.setVisibility(View.VISIBLE);
                    } else {
                        pushLayout.setVisibility(View.GONE);
                    }
                    // Chiefs and RT holders get the status, edit and finish buttons, and everyone
                    // else gets only the status button. Both branches fill the status label the
                    // same way.
                    if (user.isChief() || hasPermission("RT")) {
                        statusLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.VISIBLE);
                        overLayout.setVisibility(View.VISIBLE);
                        Drawable edit = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_edit);
                        edit.setBounds(0, 0, edit.getMinimumWidth(), edit.getMinimumHeight());
                        editView.setCompoundDrawables(edit, null, null, null);
                        Drawable over = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_over);
                        over.setBounds(0, 0, over.getMinimumWidth(), over.getMinimumHeight());
                        overView.setCompoundDrawables(over, null, null, null);
                        // Not started: no icon, the alternate background and the not-started text.
                        // Started: the read label if isBookDownloaded reports a file whose MD5
                        // matches the book's, otherwise the download label.
                        if (curTimeStamp < stamp) {
                            statusView.setCompoundDrawables(null, null, null, null);
                            statusLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_red_circle_10_recommend_read_bg2));
                            statusView.setText("任务未开始");
                        } else {
                            statusLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_red_circle_10_recommend_read_bg));
                            // downloadId is passed as the state. The result depends only on the
                            // file existing and its MD5 matching the book's. The state only
                            // decides whether a mismatching file is deleted.
                            if (isBookDownloaded(downloadId)) {
                                Drawable enter = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_read);
                                enter.setBounds(0, 0, enter.getMinimumWidth(), enter.getMinimumHeight());
                                statusView.setCompoundDrawables(enter, null, null, null);
                                statusView.setText(CommonUtil.getAppString(R.string.recommend_read_status_read));
                            } else {
                                Drawable download = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_down);
                                download.setBounds(0, 0, download.getMinimumWidth(), download.getMinimumHeight());
                                statusView.setCompoundDrawables(download, null, null, null);
                                statusView.setText(CommonUtil.getAppString(R.string.main_mission_book_status_download));
                            }
                        }

                        // The edit and finish click handlers check nothing beyond the listener, so
                        // hiding these buttons is what limits them to chiefs and RT holders.
                        editView.setText("编辑");
                        overView.setText("结束");
                    } else {
                        // Ordinary members see only the status button, and its label follows the
                        // same rules as in the branch above.
                        statusLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.GONE);
                        overLayout.setVisibility(View.GONE);
                        if (curTimeStamp < stamp) {
                            statusView.setCompoundDrawables(null, null, null, null);
                            statusLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_red_circle_10_recommend_read_bg2));
                            statusView.setText("任务未开始");
                        } else {
                            statusLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_red_circle_10_recommend_read_bg));
                            if (isBookDownloaded(downloadId)) {
                                Drawable enter = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_read);
                                enter.setBounds(0, 0, enter.getMinimumWidth(), enter.getMinimumHeight());
                                statusView.setCompoundDrawables(enter, null, null, null);
                                statusView.setText(CommonUtil.getAppString(R.string.recommend_read_status_read));
                            } else {
                                Drawable download = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_down);
                                download.setBounds(0, 0, download.getMinimumWidth(), download.getMinimumHeight());
                                statusView.setCompoundDrawables(download, null, null, null);
                                statusView.setText(CommonUtil.getAppString(R.string.main_mission_book_status_download));
                            }
                        }
                    }
                }
                // Handlers are reattached on every bind so the captured record and position belong
                // to the row currently shown.
                statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before the task start are ignored. taskStarted is the holder field
                        // from the latest bind, not a fresh time check.
                        if (listener != null && taskStarted) {//任务未开始不能点击
                            startReading(statusView, record.getId(), position);
                        }
                    }
                });
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEdit(position);
                        }
                    }
                });
                overLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFinish(position);
                        }
                    }
                });
                pushLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The callback fires only while the label holds the unrecommended
                            // text. A row already showing the recommended text does nothing on
                            // tap.
                            if (pushStatus.getText().toString().equals("推荐到党委")) {
                                listener.onPush(position);
                            }

                        }
                    }
                });
            }
        }

        /**
         * True for a chief user, or when the group permission map holds the key with a true value.
         * A missing map or a missing key gives false.
         */
        private boolean hasPermission(String permission) {
            User user = UserManager.getInstance().getUser();
            return (user != null && user.isChief())
                    ||
                    (GroupPowerModel.getInstance().getMap() != null &&
                            GroupPowerModel.getInstance().getMap().containsKey(permission) &&
                            GroupPowerModel.getInstance().getMap().get(permission));
        }

        /**
         * Works on the book from the last bind. A downloaded file goes to onRead. A state from
         * isInProgressState goes back to FileDownloader with this book's id. Anything else creates
         * a new download.
         */
        private void startReading(TextView view, String taskId, int position) {
            if (book != null) {
                // A book with zero remaining days is treated as expired. The channel event is
                // tracked and a toast is shown, with no read and no download.
                if (book.getLastDaysCount() == 0) {
                    StatisticsHelper.getInstance().trackChannelShared(book.getId(), 100006);
                    CommonUtil.showToast(itemView.getContext(), itemView.getContext().getString(R.string.main_tips_overdue), 1000);
                    return;
                }
                // The id comes from the file URL and the local path, the same pair used to create
                // the task below, so the status lookup finds that task.
                int bookDownloadId = FileDownloadUtils.generateId(book.getFile(), AppDirectories.getInstance().getBookFilePath(book));
                byte state = FileDownloader.getImpl().getStatus(bookDownloadId, AppDirectories.getInstance().getBookFilePath(book));
                //判断下载状态
                if (isBookDownloaded(state)) {
                    StatisticsHelper.getInstance().trackChannelShared(book.getId(), 100006);
                    // onRead fires only when the label equals that literal. Either way the label
                    // is then set to the read string resource through setReadText.
                    String action = statusView.getText().toString();
                    if (action.equals("阅读")) {
                        listener.onRead(book, taskId, position);
                    }
                    setReadText(view);
                } else if (isInProgressState(state)) {
                    // States pending, connected and progress lead here instead of creating a second task.
                    FileDownloader.getImpl().pause(bookDownloadId);
                } else {
                    // Progress callbacks are capped at 100 per download. The book is set as the
                    // tag so completed can save it to the shelf database.
                    BaseDownloadTask task = FileDownloader.getImpl().create(book.getFile())
                            .setPath(AppDirectories.getInstance().getBookFilePath(book))
                            .setCallbackProgressTimes(100)
                            .setForceReDownload(false).setTag(book).setListener(downloadListener);
                    // The same value goes into the book and the adapter-wide id.
                    book.taskID = task.getId();
                    downloadId = task.getId();
                    // The ids are recorded before the task starts.
                    task.start();
                    // Counted on every new task. A paused download is not an in-progress state, so
                    // tapping it again creates and counts another task.
                    Map<String, Object> attr = new HashMap<>(); //计数事件属性
                    attr.put("book_name", book.getName());
                    attr.put("book_iid", book.getId());
                    Analytics.trackEvent(BaseApplication.getInstance(), "book_download", attr);
                }
            }
        }

        private void showToast(String msg) {
            if (itemView != null) {
                CommonUtil.showToast(itemView.getContext(), msg, 1000);
            }
        }

        /**
         * Creates the shelf helper once per holder and reuses it for later completions.
         */
        private BookShelfOpenHelper getShelfHelper() {
            if (bookShelfHelper == null) {
                bookShelfHelper = new BookShelfOpenHelper();
            }
            return bookShelfHelper;
        }

        /**
         * startReading passes statusView here, so this overwrites the same label the listener
         * updates.
         */
        public void setReadText(TextView view) {
            view.setText(R.string.recommend_read_status_read);
        }

        /**
         * 判断书籍是否已下载完成
         */
        public boolean isBookDownloaded(int state) {
            // With no bound book, nothing counts as downloaded. A missing file only gets its
            // parent folders created. An existing file counts as complete only when the book has a
            // non-empty MD5 that equals the file's. Otherwise the file is deleted when the state
            // is completed.
            if (book == null) {
                return false;
            }
            boolean isCompleted = false;
            File file = new File(AppDirectories.getInstance().getBookFilePath(book));
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else if (file.isFile()) {
                //一般情况下，如果用户需要校验从net上下载到本地的文件，会事先有一个md5的摘要文件，然后通过和下载得到文件的md5的比较，判断下载的文件是否完整。
                String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(file);
                if (!TextUtils.isEmpty(book.getMd5()) && md5.equals(book.getMd5())) {
                    isCompleted = true;
                } else if (isInvalidState(state)) {//未下载完成，重新下载
                    file.delete();
                }
            }
            return isCompleted;
        }

        /**
         * Only pending, connected and progress count. Every other value returns false.
         */
        public boolean isInProgressState(int state) {
            switch (state) {
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                    return true;
            }

            return false;
        }

        /**
         * Only completed allows deleting a file that fails the MD5 check.
         */
        public boolean isInvalidState(int state) {
            return state == FileDownloadStatus.completed;
        }

        /**
         * Created once per holder. Every callback writes to this holder's statusView and shows
         * toasts through its itemView.
         */
        private FileDownloadListener downloadListener = new FileDownloadListener() {

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            // Pending leaves the label unchanged until the first progress callback with a known
            // total.
            @Override
            protected void pending(BaseDownloadTask task, int sofar, int total) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int sofar, int total) {

                // Skipped when the total size is not positive. For example, 512 of 2048 bytes
                // gives (int)(0.25 × 100) = 25%.
                if (total > 0) {
                    // The icon is removed so only the text progress shows.
                    statusView.setCompoundDrawables(null, null, null, null);
                    statusView.setText("下载\r…\r" + ((int) ((float) sofar / total * 100)) + "%");
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Switches the label to the read state, shows the completion toast, and saves the
                // task's book to the shelf database when the task carries one.
                Drawable enter = itemView.getContext().getResources().getDrawable(R.drawable.icon_recommend_read_read);
                enter.setBounds(0, 0, enter.getMinimumWidth(), enter.getMinimumHeight());
                statusView.setCompoundDrawables(enter, null, null, null);
                statusView.setText(itemView.getContext().getString(R.string.recommend_read_status_read));

                // The toast shows before the shelf save, and the save is skipped if the tag is not
                // a BookObj.
                showToast(itemView.getContext().getString(R.string.main_tips_download_book_complete));
                //保存书籍到书架数据库
                if (task.getTag() instanceof BookObj) {
                    getShelfHelper().insertOrReplace((BookObj) task.getTag());
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // warn and error both show the error label and the error toast.
                statusView.setText(itemView.getContext().getString(R.string.main_book_detail_status_download_err));
                showToast(itemView.getContext().getString(R.string.main_tips_download_book_err));
            }

            @Override
            protected void paused(BaseDownloadTask task, int sofar, int total) {
                // After a pause, the next tap creates the task again, because paused is not one of
                // the in-progress states.
                statusView.setText(itemView.getContext().getString(R.string.main_tips_download_book_pause));
                showToast(itemView.getContext().getString(R.string.main_tips_download_book_pause));
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                statusView.setText(R.string.main_book_detail_status_download_err);
                showToast(itemView.getContext().getString(R.string.main_tips_download_book_err));
            }
        };

    }
}
