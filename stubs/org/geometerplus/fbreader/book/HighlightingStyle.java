/*
 * Stand-in for the reading engine (FBReader's highlighting style): the colour a highlight is
 * drawn with, under a style id.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class HighlightingStyle {
	public final int Id;
	private final ZLColor myBackgroundColor;

	public HighlightingStyle(int id, long timestamp, String name, ZLColor bgColor, ZLColor fgColor) {
		Id = id;
		myBackgroundColor = bgColor;
	}

	public ZLColor getBackgroundColor() {
		return myBackgroundColor;
	}
}
