/*
 * Manages downloaded sticker packs across three stores that must stay in step: image files under
 * getStickerDirectory/packId, rows in the provider's sticker table, and a JSON array of packs in
 * preferences that stickerExistence and the state check read. cacheStickerPack starts a download
 * on the short pool, and download writes files first, then rows, then the pack list, so a pack
 * counts as added only after its files and rows exist. deleteSticker undoes the same three in the
 * same order. The preference list is always changed read-modify-write under the class lock.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloaded sticker packs: files under getStickerDirectory/packId, rows in table sticker and the
 * pack list in preferences, which the keyboard's favourites panel reads.
 */
public class StickerUtil {

    private static final String TAG = "StickerUtil";
    private static final String KEY_PACKS = "sticker_downloaded_packs";
    /**
     * Pack ids with a download in flight; synchronized because checkStickerDownloadState reads it
     * while pool threads add and remove ids.
     */
    private static final Set<Integer> sDownloading = Collections.synchronizedSet(new HashSet<>());

    public interface StickerDownloadListener {
    }

    /**
     * 0 added, 1 free, 2 unlocked by purchase, rewarded ad or subscription, 3 locked, 4 downloading.
     */
    public static int checkStickerDownloadState(StickerPack stickerPack) {
        Context context = KiwiApplication.getContext();
        if (stickerExistence(context, stickerPack.getId())) {
            return 0;
        }
        if (sDownloading.contains(stickerPack.getId())) {
            return 4;
        }
        if (stickerPack.isFree()) {
            return 1;
        }
        if (PurchaseUtil.isSubscribed(context)
                || KiwiApplication.getStickerBuys(context).contains(stickerPack.getPlayPurchaseId())
                || KiwiApplication.getStickerAdWatchs(context).contains("" + stickerPack.getId())) {
            return 2;
        }
        return 3;
    }

    public static void cacheStickerPack(Context context, StickerPack stickerPack, StickerDownloadListener listener) {
        // add returns false when the id is already present, so a second tap during a download is
        // ignored rather than starting a parallel one.
        if (!sDownloading.add(stickerPack.getId())) {
            return;
        }
        Context appContext = context.getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(() -> {
            download(appContext, stickerPack);
            // Cleared once download returns, whether it succeeded or not, so a failed pack can be
            // tried again.
            sDownloading.remove(stickerPack.getId());
        });
    }

    private static void download(Context context, StickerPack stickerPack) {
        // Files are named by sticker id plus the URL's extension: sticker 7 from a URL ending
        // "x.gif" is saved as packId/7.gif.
        File dir = new File(getStickerDirectory(context) + "/" + stickerPack.getId());
        try {
            for (Sticker sticker : stickerPack.getStickers()) {
                saveUrl(sticker.getFullUrl(), new File(dir, sticker.getId() + getSuffix(sticker.getFullUrl())));
            }
        } catch (IOException e) {
            Logger.e(TAG, "download failed: " + e);
            // Any failed image removes the whole pack folder and skips the rows and list, so a
            // half-downloaded pack is never recorded.
            FileUtils.deleteFile(dir);
            return;
        }
        Uri uri = Uri.parse(StickerProvider.CONTENT_URI + "/sticker");
        String[] packArgs = {"" + stickerPack.getId()};
        // The pack's old rows are deleted first, so a re-download replaces them rather than adding
        // duplicates.
        context.getContentResolver().delete(uri, "sticker_pack_id=?", packArgs);
        for (Sticker sticker : stickerPack.getStickers()) {
            ContentValues values = new ContentValues();
            values.put("sticker_pack_id", stickerPack.getId());
            values.put("sticker_id", sticker.getId());
            values.put("description", sticker.getDescription());
            values.put("url", sticker.getFullUrl());
            values.put("priority", 0);
            context.getContentResolver().insert(uri, values);
        }
        // The class lock makes reading, editing and saving the preference list one step, so
        // concurrent downloads and deletes don't overwrite each other's changes; removing first
        // keeps one entry per pack, moved to the end.
        synchronized (StickerUtil.class) {
            List<StickerPack> packs = getDownloadedStickerPacks(context);
            removePack(packs, stickerPack.getId());
            packs.add(stickerPack);
            savePacks(context, packs);
        }
    }

    private static void saveUrl(String url, File file) throws IOException {
        // Creates the pack folder on first use; an HTTP error status makes getInputStream throw,
        // which aborts the pack.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        } finally {
            connection.disconnect();
        }
    }

    public static boolean stickerExistence(Context context, int id) {
        // Parses the whole saved list on each call; packs parsed before a JSON error still count.
        for (StickerPack pack : getDownloadedStickerPacks(context)) {
            if (pack.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public static void deleteSticker(int id) {
        Context context = KiwiApplication.getContext();
        // Folder, rows, then the list entry are removed; the list goes last, so the pack stays
        // "added" until its files and rows are gone.
        FileUtils.deleteFile(new File(getStickerDirectory(context) + "/" + id));
        context.getContentResolver().delete(Uri.parse(StickerProvider.CONTENT_URI + "/sticker"),
                "sticker_pack_id=?", new String[]{"" + id});
        synchronized (StickerUtil.class) {
            List<StickerPack> packs = getDownloadedStickerPacks(context);
            removePack(packs, id);
            savePacks(context, packs);
        }
    }

    /**
     * Returns a new list each call, so callers may edit it without touching stored state; a
     * missing key reads as "[]".
     */
    public static List<StickerPack> getDownloadedStickerPacks(Context context) {
        List<StickerPack> packs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_PACKS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                packs.add(StickerPack.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "bad pack list: " + e);
        }
        return packs;
    }

    private static void removePack(List<StickerPack> packs, int id) {
        // Walks backwards so a removal doesn't shift entries still to be checked; every entry with
        // the id is removed.
        for (int i = packs.size() - 1; i >= 0; i--) {
            if (packs.get(i).getId() == id) {
                packs.remove(i);
            }
        }
    }

    private static void savePacks(Context context, List<StickerPack> packs) {
        JSONArray array = new JSONArray();
        for (StickerPack pack : packs) {
            array.put(pack.toJson());
        }
        // apply updates the in-memory preferences at once, so the next getDownloadedStickerPacks
        // already sees the change.
        prefs(context).edit().putString(KEY_PACKS, array.toString()).apply();
    }

    public static boolean getStickerLiked(int id) {
        return prefs(KiwiApplication.getContext()).getBoolean("sticker_liked_" + id, false);
    }

    /**
     * Only ever stores true; nothing here clears a like.
     */
    public static void setStickerLiked(int id) {
        prefs(KiwiApplication.getContext()).edit().putBoolean("sticker_liked_" + id, true).apply();
    }

    /**
     * Copies the image at url (a web address or a local file path) to dir/fileName. Blocks, so it
     * runs off the main thread. Returns the copy's path, or null on failure.
     */
    public static String cacheImage(Context context, String url, String dir, String fileName) {
        try {
            // An existing local file is copied directly; anything else is fetched through Glide,
            // which blocks this thread until the download ends.
            File source = new File(url);
            if (!source.isFile()) {
                source = Glide.with(context.getApplicationContext()).asFile().load(url).submit().get();
            }
            FileUtils.saveFileToSdcard(source, dir, fileName);
            File image = new File(dir, fileName);
            return image.exists() ? image.getAbsolutePath() : null;
        } catch (Exception e) {
            Logger.e(TAG, "cacheImage failed: " + e);
            return null;
        }
    }

    public static String getStickerDirectory(Context context) {
        // Lies inside the app's private files directory, so packs need no storage permission and
        // are removed with the app's data.
        return context.getFilesDir() + "/sticker";
    }

    public static String getSuffix(String url) {
        // Example: a URL ending "a.gif?x=1" gives ".gif"; one ending "v1.2/file" gives ".png"
        // because the last dot comes before the last slash; "name." and null also give ".png".
        String path = url == null ? "" : url.split("\\?")[0];
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') && dot < path.length() - 1 ? path.substring(dot) : ".png";
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
