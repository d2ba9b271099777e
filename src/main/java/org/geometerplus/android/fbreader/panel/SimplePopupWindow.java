/*
 * Relative layout used as a popup window, whose visibility changes are posted to its message
 * queue.
 */
package org.geometerplus.android.fbreader.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SimplePopupWindow extends RelativeLayout {
	public SimplePopupWindow(Context context) {
		super(context);
	}

	public SimplePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimplePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Posting defers the change to the UI thread, so show and hide can be called from any thread.
	 */
	public void show() {
		post(new Runnable() {
			 public void run() {
				 setVisibility(VISIBLE);
			 }
		});
	}

	public void hide() {
		post(new Runnable() {
			 public void run() {
				 setVisibility(GONE);
			 }
		});
	}

	/**
	 * Returning false leaves touches unhandled here, passing them back to its parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		return false;
	}
}
