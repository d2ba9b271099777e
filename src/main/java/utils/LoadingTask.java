/*
 * Base class for background tasks that show a loading dialog while they run. When a
 * FragmentManager is given and showDialog is set, the pre-execute hook shows a
 * LoadingDialogFragment; the post-execute and cancelled hooks dismiss it, and the dialog's cancel
 * listener cancels the task. Subclasses supply the work and choose a constructor for message, tag
 * and cancelability.
 */
package utils;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ixletia.remote.AsyncTask;
import com.ixletia.ui.listener.ValueTask;
import com.ixletia.ui.view.dialog.LoadingDialogFragment;

public abstract class LoadingTask<T> extends AsyncTask<Object, Integer, T> {

    FragmentManager fragmentManager;

    String message;

    String tag;

    /**
     * The no-argument constructor passes false, so such tasks never show a dialog.
     */
    boolean showDialog = true;

    /**
     * Stays true unless the five-argument constructor sets it.
     */
    boolean cancelable = true;

    public LoadingTask(FragmentManager fragmentManager, boolean showDialog, String message, String tag) {
        this.fragmentManager = fragmentManager;

        this.showDialog = showDialog;
        this.message = message;
        this.tag = tag;
    }

    public LoadingTask(FragmentManager fragmentManager, boolean showDialog, boolean cancelable, String message, String tag) {
        this.fragmentManager = fragmentManager;

        this.showDialog = showDialog;
        this.cancelable = cancelable;
        this.message = message;
        this.tag = tag;
    }

    public LoadingTask() {
        this(null, false, null, null);
    }

    public LoadingTask(FragmentManager fragmentManager, String message) {
        this(fragmentManager, message, null);
    }

    public LoadingTask(FragmentManager fragmentManager, String message, String tag) {
        this(fragmentManager, true, message, tag);
    }

    public void setMessage(String message) {
        this.message = message;
    }


    @Override
    protected void onPostExecute(T data) {
        super.onPostExecute(data);
        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragmentManager != null && showDialog) {
            showLoadingDialog(this, message, tag, cancelable);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    LoadingDialogFragment loadingDialog;

    public void showLoadingDialog(final AsyncTask task, String message, String tag, boolean cancelable) {
        // Drops any dialog this task still shows, so loadingDialog holds only one. An empty
        // message falls back to a built-in default text.
        dismissDialog();
        loadingDialog = LoadingDialogFragment
                .newInstance(TextUtils.isEmpty(message) ? "数据加载中……" : message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCancelListener(new ValueTask<AsyncTask>(task) {
            @Override
            public void run() {
                // Cancels with interruption, skipping a null or already cancelled task.
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
        });
        try {
            // An empty tag becomes <current millis>_loading. Any exception from show is printed
            // and the task goes on without a dialog.
            String ta = TextUtils.isEmpty(tag) ? System.currentTimeMillis() + "_loading" : tag;
            loadingDialog.show(fragmentManager, ta);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissDialog() {
        // isAdded skips a dialog never shown or already removed; the state-loss variant avoids
        // failing after the host has saved its state.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }


}
