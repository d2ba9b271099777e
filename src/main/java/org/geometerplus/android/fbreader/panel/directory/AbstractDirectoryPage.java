/*
 * Base for the pages of the contents popup: each subclass supplies its view, and hidePopup lets a
 * page close the popup through a listener the owner sets.
 */
package org.geometerplus.android.fbreader.panel.directory;

import android.content.Context;
import android.view.View;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * 目录内页
 *
 */
public abstract class AbstractDirectoryPage {

	protected FBReaderApp fbreader;
	protected Context mContext;
	
	public abstract View getView();
	
	public void initData() {
	}
	
	
	public void setOnPopupHideListener(PopupHideListener onPopupHideListener) {
		this.onPopupHideListener = onPopupHideListener;
	}
	
	/**
	 * Does nothing if no listener was set.
	 */
	protected void hidePopup() {
		if (onPopupHideListener != null) {
			onPopupHideListener.hide();
		}
	}
	
	
	private PopupHideListener onPopupHideListener;
	interface PopupHideListener{
		void hide();
	}

	
	public AbstractDirectoryPage(FBReaderApp fbreader, Context context) {
		this.fbreader = fbreader;
		this.mContext = context;
	}

}
