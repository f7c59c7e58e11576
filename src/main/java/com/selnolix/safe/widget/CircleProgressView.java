/*
 * A ring whose coloured arc sweeps clockwise from the top by progress over max, over a light grey
 * full circle; both setters redraw.
 */
package com.selnolix.safe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top in proportion to progress / max (the battery level).
 */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the current max, so call setMax first when both change.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A tenth of the shorter side; the rect is inset by half a stroke so the line stays inside
        // the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // Red at or below a fifth of max: with max 100, 20 is red, 21 blue.
        mPaint.setColor(mProgress * 5 <= mMax ? Color.RED : Color.rgb(0x2E, 0x93, 0xF8));
        // A max of 0 draws no arc instead of dividing by zero.
        canvas.drawArc(mRect, -90, mMax > 0 ? 360f * mProgress / mMax : 0, false, mPaint);
    }
}
