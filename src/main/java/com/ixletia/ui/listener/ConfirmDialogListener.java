/*
 * Callbacks for a dialog's cancel, negative and positive outcomes; both buttons receive the
 * DialogFragment.
 */
package com.ixletia.ui.listener;

import android.support.v4.app.DialogFragment;

public interface ConfirmDialogListener {
    public void onCancel();
    public void onNegative(DialogFragment dialog);
    public void onPositive(DialogFragment dialog);
}
