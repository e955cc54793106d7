/*
 * Keeps a history of typed kaomoji in SharedPreferences as one JSON string array, most recent
 * first. store puts the new one in front, copies the older ones that differ, and stops at 30.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/** Recently typed kaomoji, most recent first, without duplicates, kept as a JSON array. */
public class KaomojiHistoryRecords {
    private static final String KEY = "kaomoji_history";
    private static final int MAX = 30;

    private final SharedPreferences mPrefs;

    public KaomojiHistoryRecords(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public void store(String kaomoji) {
        JSONArray records = new JSONArray().put(kaomoji);
        try {
            JSONArray old = new JSONArray(mPrefs.getString(KEY, "[]"));
            // With old [A, B, C] and B typed again, the result is [B, A, C].
            for (int i = 0; i < old.length() && records.length() < MAX; i++) {
                if (!kaomoji.equals(old.getString(i))) {
                    records.put(old.getString(i));
                }
            }
        } catch (JSONException e) {
            // 记录损坏时从头开始
        }
        // Saved even after a parse error, so at least the new kaomoji replaces a corrupt record.
        mPrefs.edit().putString(KEY, records.toString()).apply();
    }
}
