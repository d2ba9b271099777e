/*
 * Pairs a screenshot bitmap with the clicked views recorded for it. The list starts empty and the
 * bitmap starts null.
 */
package com.sdk.analytics.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ScreenSnapshot {
	public Bitmap screenshot;
	//点击控件列表
	public List<ClickViewInfo> clickViews = new ArrayList<ClickViewInfo>();
}
