package com.ixletia.ui.view.unionPay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dues ring: a full circle in the reminder colour with, from the top and clockwise, an arc in
 * the progress colour for the offline share of the total (offline / total of 360 degrees; none
 * while the total is 0). The progress and reminder texts, when set, are drawn one above the other
 * in the middle.
 */
public class CircularStatisticsView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int circleWidth = 20;
    private int progressColor = Color.LTGRAY;
    private int reminderColor = Color.RED;
    private String progressText = "";
    private String reminderText = "";
    private float totalAmount;
    private float offlineAmount;

    public CircularStatisticsView(Context context) {
        this(context, null);
    }

    public CircularStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAmounts(float totalAmount, float offlineAmount) {
        this.totalAmount = totalAmount;
        this.offlineAmount = offlineAmount;
        invalidate();
    }

    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setReminderColor(int reminderColor) {
        this.reminderColor = reminderColor;
        invalidate();
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
        invalidate();
    }

    public void setReminderText(String reminderText) {
        this.reminderText = reminderText;
        invalidate();
    }

    /**
     * The share of the ring drawn in the progress colour, between 0 and 1.
     */
    float getProgress() {
        if (totalAmount <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, offlineAmount / totalAmount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float inset = circleWidth / 2f;
        ringBounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        ringPaint.setStrokeWidth(circleWidth);
        ringPaint.setColor(reminderColor);
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        canvas.drawArc(ringBounds, -90, 360 * getProgress(), false, ringPaint);
        float centerY = getHeight() / 2f;
        if (!TextUtils.isEmpty(progressText)) {
            canvas.drawText(progressText, getWidth() / 2f, centerY - textPaint.descent(), textPaint);
        }
        if (!TextUtils.isEmpty(reminderText)) {
            canvas.drawText(reminderText, getWidth() / 2f, centerY - textPaint.ascent(), textPaint);
        }
    }
}
