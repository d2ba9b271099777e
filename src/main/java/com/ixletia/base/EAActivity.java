/*
 * Base activity that applies the app theme and hands every key, shortcut, touch, generic-motion
 * and trackball event to an EAFragmentManager instead of the window. The delegate's state is saved
 * under one bundle key in onSaveInstanceState and given back to it in onCreate. Activity results
 * go to its current fragment first. Because the dispatch overrides bypass the Activity's own
 * handling, the public superDispatch methods are the only way left to reach it.
 */
package com.ixletia.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import utils.ThemeUtils;

public class EAActivity extends AppCompatActivity {

	/**
	 * Created with the field, before onCreate runs, so it already exists when onCreate restores
	 * its state; this class never reassigns it.
	 */
	private EAFragmentManager fragmentDelegate = new PagerFragmentController(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Runs before super.onCreate so whatever it sets is in place before the base class sets up
		// the activity.
		ThemeUtils.applyTheme(this);

		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated. The key must match the one
		// written in onSaveInstanceState, and if nothing was saved the delegate receives null.
		if (savedInstanceState != null) {
			final Parcelable fragments = savedInstanceState
					.getParcelable("FragmentManager:fragments");

			fragmentDelegate.restoreState(fragments);
		}
	}

	@Override
	public void setContentView(@LayoutRes final int layoutResID) {
		super.setContentView(layoutResID);
		// Called after super so the content view exists when applyTheme looks it up. Only this int
		// overload does this; setContentView(View) leaves the background as it is.
		applyTheme();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		final Parcelable fragments = fragmentDelegate.saveState();
		// Nothing is written when the delegate has no state, which is why onCreate may read back
		// null.
		if (fragments != null) {
			outState.putParcelable("FragmentManager:fragments", fragments);
		}
	}

	/**
	 * Apply the app theme.
	 */
	public void applyTheme() {
		ThemeUtils.loadColors(this);

		ThemeUtils.updateTaskDescription(this);

		getWindow().getDecorView().findViewById(android.R.id.content)
				.setBackgroundColor(ThemeUtils.getBackgroundColor());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ThemeUtils.updateTaskDescription(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public EAFragmentManager getFragmentDelegate() {
		return fragmentDelegate;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		return fragmentDelegate.dispatchKeyEvent(event);
	}

	/**
	 * @return super.dispatchKeyEvent()
	 */
	public boolean superDispatchKeyEvent(final KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
		return fragmentDelegate.dispatchKeyShortcutEvent(event);
	}

	/**
	 * @return super.dispatchKeyShortcutEvent()
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean superDispatchKeyShortcutEvent(final KeyEvent event) {
		return super.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		return fragmentDelegate.dispatchTouchEvent(event);
	}

	/**
	 * @return super.dispatchTouchEvent()
	 */
	public boolean superDispatchTouchEvent(final MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(final MotionEvent event) {
		return fragmentDelegate.dispatchGenericMotionEvent(event);
	}

	/**
	 * @return super.dispatchGenericMotionEvent()
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean superDispatchGenericMotionEvent(final MotionEvent event) {
		return super.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(final MotionEvent event) {
		return fragmentDelegate.dispatchTrackballEvent(event);
	}

	/**
	 * @return super.dispatchTrackballEvent()
	 */
	public boolean superDispatchTrackballEvent(final MotionEvent event) {
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * Lets the current fragment handle the result first; falls back to the
	 * default handling when it does not.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// The fragment's method returns true when it consumed the result. A null delegate, no
		// current fragment, or a false return sends the result to the default handling instead.
		if ((fragmentDelegate == null)
				|| (fragmentDelegate.getCurrentFragment() == null)
				|| !fragmentDelegate.getCurrentFragment().onActivityResultToFrament(requestCode,
						resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
