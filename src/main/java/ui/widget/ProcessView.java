/*
 * Draws a round progress indicator. Each setter stores its value and calls invalidate, so onDraw
 * repaints from the fields. onDraw strokes a full ring in roundBgColor, then an arc over it in
 * roundColor whose sweep is progress as a share of 360 degrees, starting at the top.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a ring in the background colour with an arc in the progress colour
 * that grows clockwise from the top as progress goes from 0 to max.
 */
public class ProcessView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int roundColor = Color.rgb(0xE5, 0x3A, 0x2F);
    private int roundBgColor = Color.rgb(0xDD, 0xDD, 0xDD);
    private int max = 100;
    private int progress;

    public ProcessView(Context context) {
        super(context);
    }

    public ProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped into 0..max using the max set at that moment; with max 100, 130 becomes 100 and
        // -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
        invalidate();
    }

    public void setRoundBgColor(int roundBgColor) {
        this.roundBgColor = roundBgColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side and at least 2px; a 120x80 view gets 8px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole width of the line inside the view.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(roundBgColor);
        canvas.drawArc(bounds, 0, 360, false, paint);
        if (max > 0) {
            paint.setColor(roundColor);
            // -90 degrees is the top; progress 25 of max 100 sweeps 90 degrees clockwise. The max
            // > 0 check above avoids dividing by zero.
            canvas.drawArc(bounds, -90, 360f * progress / max, false, paint);
        }
    }
}
