/*
 * Stand-in for the reading engine (FBReader's paint context): fills shapes on an Android canvas.
 */
package org.geometerplus.zlibrary.core.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLPaintContext {
	private final Canvas myCanvas;
	private final Paint myFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZLPaintContext(Canvas canvas) {
		myCanvas = canvas;
	}

	public void setFillColor(ZLColor color) {
		myFillPaint.setColor(0xFF000000 | color.intValue());
	}

	/**
	 * Colour of the rounded rectangles drawRoundRect fills.
	 */
	public void setFillRectRondPaint(ZLColor color) {
		myRectPaint.setColor(0xFF000000 | color.intValue());
	}

	public void drawRoundRect(int x, int y, int width, int height, int radiusX, int radiusY) {
		myCanvas.drawRoundRect(new RectF(x, y, x + width, y + height), radiusX, radiusY, myRectPaint);
	}

	public void fillCircle(int x, int y, int radius) {
		myCanvas.drawCircle(x, y, radius, myFillPaint);
	}
}
