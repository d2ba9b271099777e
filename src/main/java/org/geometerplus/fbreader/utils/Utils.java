/*
 * Converts density-independent units to pixels using densityDpi/160, cutting off the fraction; for
 * example, 10 dp at 240 dpi gives 15.
 */
package org.geometerplus.fbreader.utils;

public class Utils {

	public static int dpToPix(float dp, int densityDpi) {
		return (int) (dp * densityDpi / 160f);
	}
}
