/*
 * Stand-in for the reading engine (FBReader's platform library): facts about the device.
 */
package org.geometerplus.zlibrary.core.library;

import android.content.res.Resources;

public final class ZLibrary {
	private static final ZLibrary ourInstance = new ZLibrary();

	public static ZLibrary Instance() {
		return ourInstance;
	}

	public int getDisplayDPI() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}
}
