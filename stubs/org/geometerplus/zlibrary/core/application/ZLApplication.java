/*
 * Stand-in for the reading engine (FBReader's application core): the one application instance,
 * its actions by id, its popups by id with the one shown, and the widget that draws the text.
 */
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private ZLViewWidget myViewWidget;
	private final Map<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final Map<String, PopupPanel> myPopups = new LinkedHashMap<String, PopupPanel>();
	private PopupPanel myActivePopup;

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void setViewWidget(ZLViewWidget widget) {
		myViewWidget = widget;
	}

	public final ZLViewWidget getViewWidget() {
		return myViewWidget;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final void runAction(String actionId, Object... params) {
		final ZLAction action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.run(params);
		}
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final void showPopup(String id) {
		final PopupPanel popup = myPopups.get(id);
		if (popup == null) {
			return;
		}
		hideActivePopup();
		myActivePopup = popup;
		popup.show_();
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}

	/**
	 * After the page changes every popup refreshes what it shows (each checks its own visibility).
	 */
	public final void onRepaint() {
		for (PopupPanel popup : myPopups.values()) {
			popup.update();
		}
	}

	public static abstract class ZLAction {
		protected abstract void run(Object... params);
	}

	public static abstract class PopupPanel {
		protected final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			Application = application;
			application.myPopups.put(getId(), this);
		}

		public abstract String getId();

		protected abstract void update();

		protected abstract void show_();

		protected abstract void hide_();
	}
}
