/*
 * Declares five input-event entry points for key, shortcut, touch, trackball and generic motion
 * events, each returning true when the event was consumed.
 */
package com.ixletia.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface EventDispatcher {

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    boolean dispatchTrackballEvent(MotionEvent event);

    boolean dispatchGenericMotionEvent(MotionEvent event);
}
