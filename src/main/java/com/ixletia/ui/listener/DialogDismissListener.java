/*
 * Single callback that receives the DialogInterface of a dismissed dialog.
 */
package com.ixletia.ui.listener;

import android.content.DialogInterface;

public interface DialogDismissListener {
    public void onDismiss(DialogInterface dialog);
}
