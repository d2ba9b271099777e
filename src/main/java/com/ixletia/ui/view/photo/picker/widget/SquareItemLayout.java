/*
 * Relative layout that forces its height to match its measured width, so each item is square.
 */
package com.ixletia.ui.view.photo.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {

    public SquareItemLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY but returns 0 for
        // UNSPECIFIED, so an unconstrained width gives a zero-sized square.
        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // Example: a 300px width spec becomes EXACTLY 300 and is passed as both width and height,
        // which gives 300x300.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // measure again with the width for both sides to keep the item square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
