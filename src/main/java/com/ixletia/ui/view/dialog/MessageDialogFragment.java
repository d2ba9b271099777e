/*
 * Shows a two-button message dialog inside a fragment. A factory stores the title, message, button
 * labels and an optional centering flag in the arguments, and onCreateDialog reads them back to
 * build a TipsDialog. Left and right clicks go to the ConfirmDialogListener as onNegative and
 * onPositive, each with this fragment, while a cancel goes through onCancel. Both listeners live
 * only in fields, not in the arguments, so set them after creating the fragment; they do not
 * survive a recreation of the fragment.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixletia.app.BaseDialogFragment;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ValueTask;

public class MessageDialogFragment extends BaseDialogFragment {

    private TipsDialog dialog;
    private ValueTask cancelListener;
    private ConfirmDialogListener buttonListener;

    /**
     * Leaves out the "center" key. Bundle.getBoolean returns false for a missing key, so dialogs
     * built here show the message not centered.
     */
    public static MessageDialogFragment newInstance(String title,String message,String left, String right) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("left", left);
        args.putString("right", right);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDialogFragment newInstance(String title,String message,String left, String right, boolean isCenterMessage) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("left", left);
        args.putString("right", right);
        args.putBoolean("center", isCenterMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            Bundle args = getArguments();
            // Reads the keys written by newInstance, so the fragment must be created through one
            // of the factories; a missing string key yields null.
            final String title = args.getString("title");
            final String message = args.getString("message");
            final String left = args.getString("left");
            final String right = args.getString("right");
            final boolean isCenter = args.getBoolean("center");

            dialog = new TipsDialog(fragmentActivity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitleText(title);
            dialog.setMessageText(message, isCenter);
            dialog.setLeftText(left);
            dialog.setRightText(right);
            // The listener field is read at click time, not captured here. A listener set after
            // the dialog is shown still gets the click, and one cleared in onDestroyView no longer
            // does. Neither handler dismisses the dialog itself.
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onNegative(MessageDialogFragment.this);
                    }
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onPositive(MessageDialogFragment.this);
                    }
                }
            });

            return dialog;
        } else {
            return null;
        }
    }

    public void setCancelListener(ValueTask cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setButtonListener(ConfirmDialogListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancel comes from back or an outside touch, both enabled above. It reaches the
        // listener's onCancel, not onNegative, and runs the cancel task once.
        if (buttonListener != null) {
            buttonListener.onCancel();
        }
        if (cancelListener != null) {
            cancelListener.run();
            setCancelListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is destroyed, a dialog rebuilt later reports no clicks or cancel to a
        // button listener until setButtonListener is called again.
        if (buttonListener != null) {
            setButtonListener(null);
        }
    }
}
