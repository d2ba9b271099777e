/*
 * Mutable record for one clicked view. It holds the view's screen geometry, visibility and alpha,
 * plus lists describing its place in the view hierarchy. All fields are public and set by callers.
 */
package com.sdk.analytics.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ClickViewInfo {
	//点击的控件
	public View view;
	//序号
	public int index;
	//控件id
	public String elementId;
	//横坐标
	public int elementX;
	//纵坐标
	public int elementY;
	//宽
	public int elementWidth;
	// 高
	public int elementHeight;
	//是否可见
	public boolean elementVisible;
	//控件透明度
	public float elementAlpha;
	//路径数组
	public List<String> elementPath = new ArrayList<String>();
	/**
	 * Starts empty, like elementPath; toString does not print it.
	 */
	public List<Integer> elementPathIndexes = new ArrayList<Integer>();

	@Override
	public String toString() {
		// The view field must be set first, because its class name is read here. The label text
		// says "ClickViewType".
		return "ClickViewType [view=" + view.getClass().getSimpleName() + ", index=" + index
				+ ", element_id=" + elementId + ", element_x=" + elementX + ", element_y=" + elementY
				+ ", element_width=" + elementWidth + ", element_height=" + elementHeight
				+ ", element_visible=" + elementVisible + ", element_alpha=" + elementAlpha
				+ ", element_path=" + elementPath + "]";
	}
}
