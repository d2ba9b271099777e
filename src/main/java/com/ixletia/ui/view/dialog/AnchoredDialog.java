/*
 * Shows a dialog whose window is placed so that its top-left corner sits at the centre of the
 * anchor view's visible rectangle on screen, using the copyDialog style.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixletia.R;

public class AnchoredDialog extends Dialog {

    public AnchoredDialog(@NonNull Context context, View content,View anchor) {
        super(context, R.style.copyDialog);
        setContentView(content);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        Rect bounds = new Rect();
        anchor.getGlobalVisibleRect(bounds);
        // With LEFT|TOP gravity, lp.x and lp.y are offsets from the screen's top-left corner. For
        // example, an anchor with left 100 and right 300 gives x = 100 + 200/2 = 200.
        lp.x = bounds.left + (bounds.right - bounds.left) / 2;
        lp.y = bounds.top + (bounds.bottom - bounds.top) / 2;
        window.setAttributes(lp);
    }
}
