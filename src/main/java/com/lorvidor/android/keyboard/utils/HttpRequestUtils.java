/*
 * Builds request URLs on a base address read from the "server_url" preference and fetches them
 * through request, a blocking HttpURLConnection call with fixed timeouts that returns the body as
 * UTF-8 text. The public list methods turn every failure into a logged null result, which callers
 * must read as server unreachable or bad reply. requestLikeSticker sends its POST on the shared
 * short pool and only logs failure.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls to the sticker server. The list calls block, so callers run them off the main thread.
 */
public class HttpRequestUtils {

    private static final String TAG = "HttpRequestUtils";

    public static String getServerUrl(Context context) {
        // Every path below is appended to this value without a slash check, so a stored value
        // ending in "/" gives a double slash.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "http://api.app.example");
    }

    /** All packs, or null when the server can't be read. */
    public static List<StickerPack> getStickerPacks(Context context) {
        return requestStickerPacks(getServerUrl(context) + "/stickers");
    }

    /** The packs of one author, or null when the server can't be read. */
    public static List<StickerPack> getAuthorStickerPacks(Context context, String authorName) {
        try {
            // The author is URL-encoded so spaces and "&" stay inside the query value; the
            // UnsupportedEncodingException this can declare is an IOException, hence the catch.
            return requestStickerPacks(getServerUrl(context) + "/stickers?author=" + URLEncoder.encode(authorName, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /** The theme store's list, or null when the server can't be read. */
    public static JSONObject getThemes(Context context) {
        try {
            // Any failure, whether HTTP error, timeout or a body that is not a JSON object, ends
            // as null after logging.
            return new JSONObject(request(getServerUrl(context) + "/themes", "GET"));
        } catch (Exception e) {
            Logger.e(TAG, "theme list failed: " + e);
            return null;
        }
    }

    public static void requestLikeSticker(int id) {
        String url = getServerUrl(KiwiApplication.getContext()) + "/stickers/" + id + "/like";
        ThreadManager.getInstance().getShortPool().execute(() -> {
            try {
                // The result is ignored and only failure is logged, so the caller never learns
                // whether the like was recorded.
                request(url, "POST");
            } catch (Exception e) {
                Logger.e(TAG, "like failed: " + e);
            }
        });
    }

    private static List<StickerPack> requestStickerPacks(String url) {
        try {
            // The reply must be an object whose "data" is an array of pack objects; one bad
            // element turns the whole list into null rather than returning the rest.
            JSONArray data = new JSONObject(request(url, "GET")).getJSONArray("data");
            List<StickerPack> packs = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                packs.add(StickerPack.fromJson(data.getJSONObject(i)));
            }
            return packs;
        } catch (Exception e) {
            Logger.e(TAG, "sticker list failed: " + e);
            return null;
        }
    }

    private static String request(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                // The POST carries an empty body: enabling output and closing the stream at once
                // sends zero bytes.
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            // Only 200 counts as success; any other status, other 2xx codes included, throws with
            // the code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtils.copy(in, out);
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after success and failure alike, so the connection is released either way.
            connection.disconnect();
        }
    }
}
