/*
 * A plain holder of ARGB colour ints, filled by the service's palette builder and read by the
 * panels that draw with them.
 */
package com.lorvidor.android.keyboard.addons.theme;

/**
 * Colours the keyboard's setting panels (kaomoji, GIF search) take from the enabled theme.
 */
public class SettingPalettesViewParam {
    public int backgroundColor;
    public int contentColor;
    public int contentDisabledColor;
    public int contentPressedColor;
    public int darkNormalBackgroundColor;
    public int lightNormalBackgroundColor;
}
