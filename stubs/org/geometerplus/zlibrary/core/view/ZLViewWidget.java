/*
 * Stand-in for the reading engine (FBReader's view widget): what draws the book text, here the
 * FBReader activity's scrolling list; brightness is a percentage 0-100.
 */
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
	void reset();

	void repaint();

	int getScreenBrightness();

	void setScreenBrightness(int percent);
}
