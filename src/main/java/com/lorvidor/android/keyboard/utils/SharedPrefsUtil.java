/*
 * Reads and writes user choices in the default shared preferences: the sticker purchase and
 * ad-unlock sets, and the per-theme tap effect and key text size, each keyed by appending the
 * theme or skin id to a fixed prefix. Writes use apply, so they update memory at once and reach
 * disk asynchronously.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class SharedPrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Replaces the whole stored set under one key; callers pass the complete set, not an addition.
     */
    public static void setStickerAdSet(Context context, Set<String> set) {
        prefs(context).edit().putStringSet("sticker_ad_watchs", set).apply();
    }

    public static void setStickerBuysSet(Context context, Set<String> set) {
        prefs(context).edit().putStringSet("sticker_buys", set).apply();
    }

    /** Tap effect chosen for one theme; "" means none. */
    public static void setCLickAnimId(Context context, String anim, String themeId) {
        // Example: themeId "ocean" stores under "click_anim_ocean", one entry per theme.
        prefs(context).edit().putString("click_anim_" + themeId, anim).apply();
    }

    public static String getClickAnimId(Context context, String themeId) {
        return prefs(context).getString("click_anim_" + themeId, "");
    }

    /**
     * Each skin has its own size under "keyboard_text_size_" plus the skin id; def is returned
     * until one is saved.
     */
    public static float getKeyboardTextSize(Context context, CharSequence skinId, float def) {
        return prefs(context).getFloat("keyboard_text_size_" + skinId, def);
    }

    public static void setKeyboardTextSize(Context context, CharSequence skinId, float size) {
        prefs(context).edit().putFloat("keyboard_text_size_" + skinId, size).apply();
    }
}
