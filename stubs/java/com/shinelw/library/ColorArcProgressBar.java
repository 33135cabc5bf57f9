/*
 * Each setter stores its value, clamping the current one to 0..maxValues, and redraws: a grey 270
 * degree arc from 135 degrees, then one swept by currentValues/maxValues, red from 80 percent,
 * with the values and unit centred.
 */
package com.shinelw.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ColorArcProgressBar library view, which no registry serves: a 270 degree arc
 * filled by currentValues out of maxValues, the current value in the middle and the unit text
 * under it. Only the members the app calls.
 */
public class ColorArcProgressBar extends View {
    private static final float SWEEP = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValues = 100;
    private float currentValues;
    private float hintSize = 30;
    private String unit = "";

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        this.currentValues = Math.max(0, Math.min(currentValues, maxValues));
        invalidate();
    }

    public void setHintSize(int hintSize) {
        this.hintSize = hintSize;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 135, SWEEP, false, arcPaint);
        float part = maxValues > 0 ? currentValues / maxValues : 0;
        arcPaint.setColor(part < 0.8f ? Color.rgb(0, 150, 136) : Color.rgb(229, 57, 53));
        canvas.drawArc(oval, 135, SWEEP * part, false, arcPaint);
        textPaint.setTextSize(hintSize / 2);
        canvas.drawText(currentValues + " / " + maxValues, getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(hintSize / 3);
        canvas.drawText(unit, getWidth() / 2f, getHeight() / 2f + hintSize / 2, textPaint);
    }
}
