/*
 * Keeps a history of sent GIFs in SharedPreferences as one JSON array string of id and url
 * objects. store writes the new entry first, then copies the old entries with other ids until 30
 * are kept.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.SharedPreferences;

import com.giphy.sdk.core.models.Media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Recently sent GIFs (id and url), most recent first, without duplicates, kept as a JSON array. */
public class GifHistoryRecords {
    private static final String KEY = "gif_history";
    private static final int MAX = 30;

    private final SharedPreferences mPrefs;

    public GifHistoryRecords(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public void store(Media media, String url) {
        JSONArray records = new JSONArray();
        try {
            records.put(new JSONObject().put("id", media.getId()).put("url", url));
            JSONArray old = new JSONArray(mPrefs.getString(KEY, "[]"));
            // With old [A, B, C] and media B sent again, the result is [B, A, C]; entries beyond
            // the first 30 are dropped.
            for (int i = 0; i < old.length() && records.length() < MAX; i++) {
                if (!media.getId().equals(old.getJSONObject(i).optString("id"))) {
                    records.put(old.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            // 记录损坏时从头开始
        }
        // Written even after a parse error, so a corrupt history is replaced by whatever was
        // built, which is at least the new entry.
        mPrefs.edit().putString(KEY, records.toString()).apply();
    }
}
