// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library ViewPager),
// which Maven Central does not serve: a filled rounded box behind the selected title that slides
// with the pages; the paddings grow the box around the title (negative values shrink it), but never
// to less than the title's text, which stays inside the box.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {

    private int verticalPadding;
    private int horizontalPadding;
    private List<PositionData> positions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final RectF next = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        box(positions.get(Math.max(0, Math.min(position, positions.size() - 1))), rect);
        box(positions.get(Math.max(0, Math.min(position + 1, positions.size() - 1))), next);
        rect.left += (next.left - rect.left) * positionOffset;
        rect.right += (next.right - rect.right) * positionOffset;
        rect.top += (next.top - rect.top) * positionOffset;
        rect.bottom += (next.bottom - rect.bottom) * positionOffset;
        invalidate();
    }

    /** The box around one title: its bounds grown by the paddings, holding at least its text. */
    private void box(PositionData title, RectF box) {
        box.set(Math.min(title.mLeft - horizontalPadding, title.mContentLeft), Math.min(title.mTop - verticalPadding, title.mContentTop),
                Math.max(title.mRight + horizontalPadding, title.mContentRight), Math.max(title.mBottom + verticalPadding, title.mContentBottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
