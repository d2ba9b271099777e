/*
 * Fragment that shows a MessageDialog either as a plain message or as a text input, chosen by
 * setInputEnabled before the dialog is created. Title, message and button labels come from the
 * arguments, and empty labels fall back to string resources. Button clicks go to the action
 * listener. A cancel goes both to that listener's onCancel and to a ValueTask that runs once.
 * getInputText reads the field back.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.ixletia.R;
import com.ixletia.app.BaseDialogFragment;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ValueTask;

public class EditDialogFragment extends BaseDialogFragment {

    private MessageDialog dialog;

    private ValueTask cancelListener;

    private ConfirmDialogListener actionListener;

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created. It also decides
     * what getInputText returns.
     */
    private boolean inputEnabled;

    public static EditDialogFragment newInstance(String title,String message,String leftButton,String rightButton) {
        EditDialogFragment fragment = new EditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("left", leftButton);
        bundle.putString("right", rightButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        if (activity == null){
            return null;
        }

        Bundle bundle = getArguments();

        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String left = bundle.getString("left");
        String right = bundle.getString("right");

        dialog = new MessageDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        // setEditMode sets the message view's visibility last, so its choice overrides the one
        // setMessageText just made.
        dialog.setEditMode(inputEnabled);

        // Unlike ConfirmDialogFragment, an empty left label falls back to main_dlg_cancel, so both
        // buttons always get text.
        if (TextUtils.isEmpty(left)){
            left = getString(R.string.main_dlg_cancel);
        }
        dialog.getCancelButton().setText(left);
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNegative(EditDialogFragment.this);
                }
            }
        });

        if (TextUtils.isEmpty(right)){
            right = getString(R.string.main_dlg_confirm);
        }
        dialog.getOkButton().setText(right);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null){
                    actionListener.onPositive(EditDialogFragment.this);
                }
            }
        });

        return dialog;
    }

    public void setCancelListener(ValueTask task){
        this.cancelListener = task;
    }

    public void setActionListener(ConfirmDialogListener listener){
        this.actionListener = listener;
    }

    /**
     * A back press or an outside touch lands here. The action listener then gets onCancel, not
     * onNegative, and the cancel task runs once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionListener != null){
            actionListener.onCancel();
        }
        // The action listener is told before the task runs. Clearing the task afterwards means a
        // later cancel will not run it again unless a new task is set.
        if (cancelListener != null){
            cancelListener.run();
            setCancelListener(null);
        }
    }

    /**
     * 设置是否Edit模式
     * @param enabled （true：Edit模式，false：Message模式）
     */
    public void setInputEnabled(boolean enabled){
        this.inputEnabled = enabled;
    }

    /**
     * 获取输入框中的文字
     */
    public String getInputText(){
        // In message mode this returns "" without touching the dialog. In edit mode it reads from
        // the dialog, which exists only after onCreateDialog has run.
        if (inputEnabled){
            return dialog.getInputText();
        }
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the action listener is cleared here. The cancel task stays set until it runs or is
        // replaced.
        if (actionListener != null){
            setActionListener(null);
        }
    }
}
