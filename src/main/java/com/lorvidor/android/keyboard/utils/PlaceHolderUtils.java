/*
 * Hands out placeholder drawables for image lists so that the same list position always gets the
 * same colour from a fixed table.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Soft solid colours shown while images load, picked by list position. */
public class PlaceHolderUtils {

    private static final PlaceHolderUtils INSTANCE = new PlaceHolderUtils();
    private static final int[] COLORS = {0xFFE8EAF6, 0xFFFCE4EC, 0xFFE0F2F1, 0xFFFFF8E1, 0xFFEDE7F6};

    public static PlaceHolderUtils getInstance() {
        return INSTANCE;
    }

    public Drawable getPlaceHolder(Context context, int position) {
        // Math.abs folds negative positions, so 7 and -7 both pick index 7 % 5 = 2; a new drawable
        // is made on every call.
        return new ColorDrawable(COLORS[Math.abs(position) % COLORS.length]);
    }
}
