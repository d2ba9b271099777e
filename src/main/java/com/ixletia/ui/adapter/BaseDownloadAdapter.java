/*
 * Gives RecyclerView adapters shared download handling. A FileDownloader listener pushes each
 * task's progress and end state into the DownloadViewHolder stored as the task's tag, and a
 * registry keyed by task id holds the running tasks. A subclass registers a started task with
 * putTask and, when a row is bound, calls bindTaskHolder so callbacks reach that row's holder.
 * Callbacks drop the task on error, pause or completion, and a finished block stores the holder's
 * bookShelf record in the database.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.ui.listener.BookListener;
import com.ixletia.ui.viewholder.DownloadViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public abstract class BaseDownloadAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public interface OnDownloadTaskListener {
        void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean bean);

        void onFinish();
    }

    /**
     * Stored for subclasses; nothing here calls it.
     */
    BookListener host;

    public void setBookListener(BookListener host) {
        this.host = host;
    }

    public BookListener getHost() {
        return host;
    }

    private OnDownloadTaskListener taskListener;

    public void setDownloadTaskListener(OnDownloadTaskListener listener) {
        this.taskListener = listener;
    }

    public OnDownloadTaskListener getTaskListener() {
        return taskListener;
    }

    BookShelfOpenHelper dbHelper;

    /**
     * Created lazily on first use, which happens when a download finishes its block.
     */
    private BookShelfOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BookShelfOpenHelper();
        }
        return dbHelper;
    }

    protected FileDownloadListener downloadListener = new FileDownloadSampleListener() {

        // the holder may have been rebound to another task meanwhile
        private DownloadViewHolder getViewHolder(BaseDownloadTask task) {
            // bindTaskHolder sets the tag. If the holder's current task id differs from this
            // task's id, the row now shows another task and the callback is ignored.
            DownloadViewHolder viewHolder = (DownloadViewHolder) task.getTag();
            if (viewHolder.getTaskId() != task.getId()) {
                return null;
            }
            return viewHolder;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            // pending, connected and progress pass their status and byte counts through setExtra,
            // while error and paused go through setData.
            viewHolder.downloadView.setExtra(FileDownloadStatus.pending, soFarBytes, totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            viewHolder.downloadView.setExtra(FileDownloadStatus.connected, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            viewHolder.downloadView.setExtra(FileDownloadStatus.progress, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);

            // The task leaves the registry before the holder check, so it is removed even when no
            // row shows it.
            removeTask(task.getId());
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            // Failures reset the view with error, and the next callback resets it with paused. Both then
            // drop the task from runningTasks.
            viewHolder.downloadView.setData(FileDownloadStatus.error, task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);

            removeTask(task.getId());
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }

            viewHolder.downloadView.setData(FileDownloadStatus.paused, soFarBytes, totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);

            // Unlike the other callbacks, this one skips the task id comparison. It saves the
            // bookShelf of whichever holder is attached, before completed resets the view.
            DownloadViewHolder viewHolder = (DownloadViewHolder) task.getTag();
            if (viewHolder != null) {
                getDbHelper().insertOrReplace(viewHolder.bookShelf);
            }

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            removeTask(task.getId());
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            // A finished download returns the view to its reset state.
            viewHolder.downloadView.reset();
        }

    };

    /**
     * Tasks added with putTask stay here until error, paused or completed removes them by id.
     */
    private SparseArray<BaseDownloadTask> runningTasks = new SparseArray<>();

    public void putTask(BaseDownloadTask task) {
        runningTasks.put(task.getId(), task);
    }

    public void removeTask(int taskId) {
        runningTasks.remove(taskId);
    }

    /**
     * Retags a running task with the holder just bound so its callbacks follow the row. Ids not in
     * the registry are ignored.
     */
    public void bindTaskHolder(final int taskId, final DownloadViewHolder holder) {
        BaseDownloadTask task = runningTasks.get(taskId);
        if (task == null) {
            return;
        }
        task.setTag(holder);
    }

    public abstract boolean isEmptyState();
}
