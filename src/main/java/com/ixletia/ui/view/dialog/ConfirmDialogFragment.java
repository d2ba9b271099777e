/*
 * Fragment that builds a ConfirmDialog from the arguments packed by newInstance, so those values
 * live in the fragment's argument bundle. Cancel and OK clicks, and cancels by back press or
 * outside touch, are forwarded to a ConfirmDialogListener. That listener is dropped when the view
 * is destroyed. Neither button dismisses the dialog here, so the listener decides whether to do
 * so.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.ixletia.R;
import com.ixletia.app.BaseDialogFragment;
import com.ixletia.ui.listener.ConfirmDialogListener;

/**
 * Dialog: 自定义提示对话框
 */

public class ConfirmDialogFragment extends BaseDialogFragment {

    ConfirmDialog dialog;

    /** 点击对话框实现 */
    private ConfirmDialogListener actionListener;

    /**
     * The keys "title", "message", "left" and "right" must match the ones read back in
     * onCreateDialog.
     */
    public static ConfirmDialogFragment newInstance(String title, String message,
                                                    String leftButton, String rightButton) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("left", leftButton);
        bundle.putString("right", rightButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        // When the fragment has no activity, no dialog is built.
        if (activity == null) {
            return null;
        }

        Bundle bundle = getArguments();

        bundle.getString("title");
        String message = bundle.getString("message");
        String left = bundle.getString("left");
        String right = bundle.getString("right");

        dialog = new ConfirmDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessageText(message);

        // An empty left label hides the cancel button with INVISIBLE, which keeps its space in the
        // button row.
        if (TextUtils.isEmpty(left)) {
            dialog.getCancelButton().setVisibility(View.INVISIBLE);
        } else {
            dialog.getCancelButton().setVisibility(View.VISIBLE);
            dialog.getCancelButton().setText(left);
        }

        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNegative(ConfirmDialogFragment.this);
                }
            }
        });

        // An empty right label falls back to the main_dlg_confirm string resource, so the OK
        // button always gets text.
        if (TextUtils.isEmpty(right)) {
            right = getString(R.string.main_dlg_confirm);
        }
        dialog.getOkButton().setText(right);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPositive(ConfirmDialogFragment.this);
                }
            }
        });

        return dialog;
    }


    /**
     * 设置按钮动作监听器
     */
    public void setActionListener(ConfirmDialogListener listener) {
        this.actionListener = listener;
    }

    /**
     * Reached on a back press or an outside touch, both enabled above. Button clicks go to
     * onNegative and onPositive instead, not here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionListener != null){
            actionListener.onCancel();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, a fragment shown again gets no callbacks until setActionListener is called
        // again.
        if (actionListener != null){
            setActionListener(null);
        }
    }
}
