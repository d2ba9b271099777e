/*
 * Stand-in for the reading engine (FBReader's Android application): the application the reader
 * runs in. Whoever opens a book registers a close listener; when the FBReader activity closes,
 * each registered listener is called once with the details command, the server key of the book
 * whose reading log waits for upload (BookCollectionShadow.getReadBookQuotaLog).
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ZLAndroidApplication extends Application {
	private final List<OnFbReaderCloseListener> myCloseListeners = new ArrayList<OnFbReaderCloseListener>();

	public interface OnFbReaderCloseListener {
		void onFbReaderClose(String detailsCommand);
	}

	public void addOnFbReaderCloseListener(OnFbReaderCloseListener listener) {
		myCloseListeners.add(listener);
	}

	public void fireFbReaderClose(String detailsCommand) {
		final List<OnFbReaderCloseListener> listeners = new ArrayList<OnFbReaderCloseListener>(myCloseListeners);
		myCloseListeners.clear();
		for (OnFbReaderCloseListener listener : listeners) {
			listener.onFbReaderClose(detailsCommand);
		}
	}
}
