/*
 * Reserves a one-pixel gap right of and below every item and paints both gaps grey.
 */
package ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel light grey lines right of and below each cell, which draw the grid's inner lines.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public DividerDecoration() {
        paint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Right and bottom insets of 1 pixel; left and top stay 0, so each cell's right and bottom
        // gaps make the lines between cells.
        outRect.set(0, 0, 1, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Reaches one pixel below the bottom to fill the corner where this vertical line meets
            // the horizontal one drawn next.
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1, paint);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
