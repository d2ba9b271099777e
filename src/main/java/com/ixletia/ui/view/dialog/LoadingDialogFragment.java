/*
 * Fragment that hosts a LoadingDialog whose tip text is passed through the arguments. A back press
 * cancels it but an outside touch does not, and a cancel runs the registered ValueTask once.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.ixletia.app.BaseDialogFragment;
import com.ixletia.ui.listener.ValueTask;

/**
 * Description: 加载对话框
 */

public class LoadingDialogFragment extends BaseDialogFragment {

    private LoadingDialog dialog;

    /** 点击对话框取消任务时，执行该操作 */
    private ValueTask cancelListener;

    /**
     * 创建一个加载对话框
     */
    public static LoadingDialogFragment newInstance(String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        }

        String message = getArguments().getString("message");

        dialog = new LoadingDialog(activity);
        dialog.setTipText(message);
        // The dialog can be cancelled by a back press but not by touching outside it, so a tap
        // beside the dialog leaves it up.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    public void setCancelListener(ValueTask task){
        this.cancelListener = task;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The task is cleared after it runs, so it runs at most once for each setCancelListener
        // call.
        if (cancelListener != null){
            cancelListener.run();
            setCancelListener(null);
        }
    }
}
