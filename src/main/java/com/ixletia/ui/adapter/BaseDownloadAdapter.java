package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.ui.listener.BookListener;
import com.ixletia.ui.viewholder.DownloadViewHolder;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i_2;
import com.liulishuo.filedownloader.m;

/**
 * Base for adapters whose rows follow FileDownloader tasks. Running tasks are kept by id so that a
 * recycled holder can be attached to its task again.
 */
public abstract class BaseDownloadAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public interface OnDownloadTaskListener {
        void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean bean);

        void onFinish();
    }

    BookListener host;

    public void setHost(BookListener host) {
        this.host = host;
    }

    public BookListener getHost() {
        return host;
    }

    private OnDownloadTaskListener taskListener;

    public void setTaskListener(OnDownloadTaskListener listener) {
        this.taskListener = listener;
    }

    public OnDownloadTaskListener getTaskListener() {
        return taskListener;
    }

    BookShelfOpenHelper dbHelper;

    /**
     * Created on first use and then reused for the adapter's lifetime.
     */
    private BookShelfOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BookShelfOpenHelper();
        }
        return dbHelper;
    }

    protected i_2 downloadListener = new m() {

        // the holder may have been rebound to another task meanwhile
        private DownloadViewHolder getViewHolder(a_2 task) {
            DownloadViewHolder viewHolder = (DownloadViewHolder) task.v();
            if (viewHolder.getTaskId() != task.f()) {
                return null;
            }
            return viewHolder;
        }

        // Each callback below, except the one that stores the shelf record, first checks that the
        // holder still carries this task's id. If it does not, the update is dropped.
        @Override
        protected void a(a_2 task, int soFarBytes, int totalBytes) {
            super.a(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            viewHolder.downloadView.updateDownloading(1, soFarBytes, totalBytes);
        }

        @Override
        protected void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.a(task, etag, isContinue, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            viewHolder.downloadView.updateDownloading(2, soFarBytes, totalBytes);
        }

        @Override
        protected void b(a_2 task, int soFarBytes, int totalBytes) {
            super.b(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            viewHolder.downloadView.updateDownloading(3, soFarBytes, totalBytes);
        }

        @Override
        protected void a(a_2 task, Throwable e) {
            super.a(task, e);

            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            // Failures reset the view with -1, and the next callback resets it with -2. Both then
            // drop the task from runningTasks.
            viewHolder.downloadView.updateNotDownloaded(-1, task.p(), task.r());

            removeTask(task.f());
        }

        @Override
        protected void c(a_2 task, int soFarBytes, int totalBytes) {
            super.c(task, soFarBytes, totalBytes);

            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }

            viewHolder.downloadView.updateNotDownloaded(-2, soFarBytes, totalBytes);

            removeTask(task.f());
        }

        // This callback only needs a holder, without the id check, and stores that holder's
        // bookShelf through insertOrReplace.
        @Override
        protected void a(a_2 task) {
            super.a(task);

            DownloadViewHolder viewHolder = (DownloadViewHolder) task.v();
            if (viewHolder != null) {
                getDbHelper().insertOrReplace(viewHolder.bookShelf);
            }

        }

        @Override
        protected void b(a_2 task) {
            super.b(task);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if (viewHolder == null) {
                return;
            }
            viewHolder.downloadView.updateDownloaded();
            removeTask(task.f());
        }

    };

    /**
     * Keyed by task id, so putting a task whose id is already present replaces the old entry.
     */
    private SparseArray<a_2> runningTasks = new SparseArray<>();

    public void putTask(a_2 task) {
        runningTasks.put(task.f(), task);
    }

    public void removeTask(int taskId) {
        runningTasks.remove(taskId);
    }

    /**
     * Attaches the holder to a running task so that further callbacks reach it. An unknown id does
     * nothing.
     */
    public void bindTaskHolder(final int taskId, final DownloadViewHolder holder) {
        a_2 task = runningTasks.get(taskId);
        if (task == null) {
            return;
        }
        task.a(holder);
    }

    public abstract boolean isEmptyState();
}
