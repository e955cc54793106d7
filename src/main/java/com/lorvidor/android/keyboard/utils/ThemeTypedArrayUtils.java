/*
 * Reads a colour from the theme's TypedArray when it defines the attribute there, otherwise from
 * the local array, which itself falls back to def.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.res.TypedArray;

public class ThemeTypedArrayUtils {

    /** The theme's colour at index, else the fallback theme's, else def. */
    public static int getColor(TypedArray remote, TypedArray local, int index, int def) {
        if (remote.hasValue(index)) {
            return remote.getColor(index, def);
        }
        return local.getColor(index, def);
    }
}
