/*
 * Clips the image's drawing to a rounded rectangle that covers the whole view. The path is rebuilt
 * when the radius or the size changes, and onDraw applies it around the normal image drawing.
 */
package com.lorvidor.android.keyboard.view.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** ImageView drawn with rounded corners. */
public class RoundedImageView extends AppCompatImageView {

    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        // This uses the current size; before the first layout that size is 0, and onSizeChanged
        // rebuilds the path once a real size is known.
        updateClip();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the path so the clip follows the new bounds.
        updateClip();
    }

    private void updateClip() {
        mClip.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the clip from affecting anything drawn after this
        // view on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
