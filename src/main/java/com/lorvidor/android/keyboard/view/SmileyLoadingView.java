/*
 * Draws a grey circle with an arc inside it, and spins the arc with a ValueAnimator that writes
 * mAngle and redraws. Only one animator lives at a time, since start() first calls stop().
 * Stopping, or detaching from the window, cancels the animator and puts the arc back at rest.
 */
package com.lorvidor.android.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Loading indicator: a face outline whose smile turns round while loading. */
public class SmileyLoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private float mAngle;

    public SmileyLoadingView(Context context) {
        this(context, null);
    }

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFB0B0B0);
    }

    public void start() {
        start(ValueAnimator.INFINITE);
    }

    /** Turns the smile round repeat more times (-1: until stop()). */
    public void start(int repeat) {
        // Cancels any running animator so that two of them never fight over mAngle.
        stop();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(800);
        mAnimator.setRepeatCount(repeat);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Each frame stores the angle from 0 to 360 and asks for a redraw; onDraw reads it.
        mAnimator.addUpdateListener(a -> {
            mAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Resetting the angle puts the arc back in its resting place after a cancel.
        mAngle = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the animator from invalidating a view that is no longer shown.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Everything scales with the shorter side. Example: a 120px square gives stroke 10, circle
        // radius 50, and arc radius 30.
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting a whole stroke keeps the stroke, which is centred on the radius, inside the
        // view's bounds.
        float r = size / 2f - stroke;
        mPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r, mPaint);
        mRect.set(cx - r * 0.6f, cy - r * 0.6f, cx + r * 0.6f, cy + r * 0.6f);
        // Angles run clockwise from three o'clock, so at rest the 140 degree sweep covers 20 to
        // 160 degrees, the lower part of the inner circle.
        canvas.drawArc(mRect, 20 + mAngle, 140, false, mPaint);
    }
}
