/*
 * Stand-in for the reading engine (FBReader's Android popup panel): a panel of the reader activity,
 * built into the activity's root view when it is first shown there, shown and hidden through its
 * window.
 */
package org.geometerplus.android.fbreader.panel;

import android.widget.RelativeLayout;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class PopupPanel extends ZLApplication.PopupPanel {
	protected SimplePopupWindow myWindow;
	protected FBReader myActivity;
	protected RelativeLayout myRoot;

	protected PopupPanel(FBReaderApp fbReader) {
		super(fbReader);
	}

	protected final FBReaderApp getReader() {
		return (FBReaderApp) Application;
	}

	/**
	 * The activity (and its root view) the panel is built into; set by the reader activity.
	 */
	public void setPanelInfo(FBReader activity, RelativeLayout root) {
		myActivity = activity;
		myRoot = root;
	}

	public abstract void createControlPanel(FBReader activity, RelativeLayout root);

	/**
	 * Builds the panel into the current activity unless it is there already.
	 */
	protected final void initPosition() {
		if (myActivity != null) {
			createControlPanel(myActivity, myRoot);
		}
	}

	@Override
	protected void show_() {
		initPosition();
		if (myWindow != null) {
			myWindow.show();
		}
	}

	@Override
	protected void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
	}
}
