/*
 * Turns analytics calls into log lines: every event, parameter bundle and user property is written
 * through Logger.e under tag Analysis, and the Context arguments go unused here.
 * shouldPersonalized is the one read, from default shared preferences.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

/** Analytics kept local: events and user properties go to the log. */
public class AnalysisHelper {

    private static final String TAG = "Analysis";

    public static void onEvent(Context context, String event) {
        Logger.e(TAG, event);
    }

    public static void onEvent(Context context, String event, String value) {
        Logger.e(TAG, event + " " + value);
    }

    /**
     * Writes the event, then " key=value" for each bundle entry in keySet order; event
     * "StickerClick" with StickerFrom=home logs "StickerClick StickerFrom=home". A null bundle
     * logs the event name alone.
     */
    public static void onEvent(Context context, String event, Bundle bundle) {
        StringBuilder sb = new StringBuilder(event);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                sb.append(' ').append(key).append('=').append(bundle.get(key));
            }
        }
        Logger.e(TAG, sb.toString());
    }

    public static void setUserProperties(Context context, String key, String value) {
        Logger.e(TAG, "property " + key + "=" + value);
    }

    /** Whether the user allows personalized ads (default pref "personalized_ads", default true). */
    public static boolean shouldPersonalized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("personalized_ads", true);
    }
}
