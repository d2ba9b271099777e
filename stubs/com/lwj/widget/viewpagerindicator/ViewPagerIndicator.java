// Stand-in for the com.lwj ViewPagerIndicator, which Maven Central does not serve. A row of
// dots, one per page, with a highlighted dot that moves with the pages: setItemCount sets the
// number of dots, move(offset, position, reverse) places the highlight between page position and
// the next one (the previous one when reverse), setViewPager follows a ViewPager itself.
package com.lwj.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicator extends View {

    private int itemCount;
    private float position;
    private final float radius;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        dotPaint.setColor(0x80FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        position = 0;
        invalidate();
    }

    public void move(float offset, int position, boolean reverse) {
        this.position = reverse ? position - offset : position + offset;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        setItemCount(viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                move(positionOffset, position, false);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (itemCount * radius * 4);
        int height = (int) (radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemCount <= 0) {
            return;
        }
        float step = radius * 4;
        float start = (getWidth() - step * itemCount) / 2 + step / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < itemCount; i++) {
            canvas.drawCircle(start + step * i, cy, radius, dotPaint);
        }
        float clamped = Math.max(0, Math.min(itemCount - 1, position));
        canvas.drawCircle(start + step * clamped, cy, radius, selectedPaint);
    }
}
