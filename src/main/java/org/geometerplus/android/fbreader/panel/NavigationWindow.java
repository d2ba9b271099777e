/*
 * A LinearLayout whose show and hide post the visibility change to the view's message queue, so
 * the change applies on the UI thread after the current work. Calls run in the order they were
 * posted. The view consumes every touch it receives, so taps inside it do not reach views beneath.
 */
package org.geometerplus.android.fbreader.panel;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NavigationWindow extends LinearLayout {
    private Animator myShowHideAnimator;

    public NavigationWindow(Context context) {
        super(context);
    }

    public NavigationWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NavigationWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void show() {
        post(new Runnable() {
            public void run() {
                NavigationWindow.this.setVisibility(VISIBLE);
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            public void run() {
                NavigationWindow.this.setVisibility(GONE);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims each touch event, whatever its action.
        return true;
    }
}
