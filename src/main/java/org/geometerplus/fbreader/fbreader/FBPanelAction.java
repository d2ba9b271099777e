/*
 * Base for reader actions that work with panels. Its helpers check for and hide the application's
 * active popup through the ZLApplication singleton.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class FBPanelAction extends FBAction {
	protected FBPanelAction(final FBReaderApp fbreader) {
		super(fbreader);
	}

	boolean isAnyPanelPopup() {
		return ZLApplication.Instance().getActivePopup() != null;
	}

	void hideActivePanel() {
		ZLApplication.Instance().hideActivePopup();
	}
}
