/*
 * Stand-in for the reading engine (FBReader's colour): an RGB colour.
 */
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	public final int Red;
	public final int Green;
	public final int Blue;

	public ZLColor(int red, int green, int blue) {
		Red = red & 0xFF;
		Green = green & 0xFF;
		Blue = blue & 0xFF;
	}

	public ZLColor(int rgb) {
		this(rgb >> 16, rgb >> 8, rgb);
	}

	public int intValue() {
		return (Red << 16) + (Green << 8) + Blue;
	}
}
