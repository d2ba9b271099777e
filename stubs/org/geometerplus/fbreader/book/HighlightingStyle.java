/*
 * Stand-in for the reading engine (FBReader's highlighting style): the colours a highlight is
 * drawn with, under a style id.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class HighlightingStyle {
	public final int Id;
	public final long LastUpdateTimestamp;
	private final String myName;
	private final ZLColor myBackgroundColor;
	private final ZLColor myForegroundColor;

	public HighlightingStyle(int id, long timestamp, String name, ZLColor bgColor, ZLColor fgColor) {
		Id = id;
		LastUpdateTimestamp = timestamp;
		myName = name;
		myBackgroundColor = bgColor;
		myForegroundColor = fgColor;
	}

	public String getName() {
		return myName;
	}

	public ZLColor getBackgroundColor() {
		return myBackgroundColor;
	}

	public ZLColor getForegroundColor() {
		return myForegroundColor;
	}
}
