/*
 * Stand-in for the reading engine (FBReader's host hooks): what the app hands the reader in the
 * "bundle_class_name" extra; the reader calls onStart/onStop with its own, and keeps clear of the
 * status bar when isLiuHai (the screen has a notch).
 */
package org.geometerplus.android;

import java.io.Serializable;

public interface Wrap extends Serializable {
	void onStart();

	void onStop();

	boolean isLiuHai();
}
