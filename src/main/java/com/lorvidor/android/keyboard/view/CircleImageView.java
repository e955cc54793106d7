/*
 * Keeps the rounded clip's corner radius at half the shorter side, recomputed on every size
 * change. This draws a circle when the view is square, and rounded ends when its sides differ.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

/** ImageView clipped round: a circle in its square view. */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 200x120 view gets radius 60, so the 120px ends are fully rounded.
        setCornerRadius(Math.min(w, h) / 2f);
    }
}
