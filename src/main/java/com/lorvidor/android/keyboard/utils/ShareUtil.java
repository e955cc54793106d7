/*
 * Shares image files from the keyboard and the app. Every path goes through toFile to find a real
 * file, through FileProvider for a content URI under one authority, and through getMimeType for a
 * type taken from the extension. The keyboard path first tries the input connection's
 * commitContent, then an ACTION_SEND to the editor's app; shareGifFromGlide adds a download and
 * cache copy before that. The other methods build send or mail intents and start them via start,
 * which adds NEW_TASK for non-activity contexts and logs when no app can take them.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.kiwikeyboard.emoji.theme.sticker.R;

import java.io.File;

/** Sends images to the editor the keyboard serves, or to other apps. */
public class ShareUtil {

    /**
     * Authority for every content URI handed out here; getUriForFile throws
     * IllegalArgumentException when a file lies outside the paths configured for it.
     */
    private static final String AUTHORITY = "com.kiwikeyboard.emoji.theme.sticker.fileprovider";

    /**
     * Failure callback; from shareGifFromGlide it runs on a pool thread, so UI work in onFail
     * needs its own switch to the main thread.
     */
    public interface ShareListener {
        void onFail(String message);
    }

    /**
     * Commits the image to the editor when it accepts the type; otherwise sends it to the editor's
     * app with ACTION_SEND; tells the listener when neither works.
     */
    public static void share(Context context, String filePath, EditorInfo editorInfo, LatinIME latinIME, ShareListener listener) {
        File file = toFile(filePath);
        // A missing file or null editorInfo reports failure; listener must be non-null, since
        // every failure path calls it.
        if (file == null || editorInfo == null) {
            listener.onFail("nothing to share");
            return;
        }
        String mime = getMimeType(filePath);
        // Fetched once before the loop; a null connection skips direct commit and goes straight to
        // the send fallback.
        InputConnection ic = latinIME.getCurrentInputConnection();
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            listener.onFail(e.getMessage());
            return;
        }
        for (String accepted : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ic != null && ClipDescription.compareMimeTypes(mime, accepted)) {
                int flags = 0;
                // From API 25 the read grant travels with commitContent as a flag; earlier
                // versions need an explicit grant to the editor's package before committing.
                if (Build.VERSION.SDK_INT >= 25) {
                    flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
                } else {
                    context.grantUriPermission(editorInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                InputContentInfoCompat info = new InputContentInfoCompat(uri,
                        new ClipDescription(file.getName(), new String[]{mime}), null);
                if (InputConnectionCompat.commitContent(ic, editorInfo, info, flags, null)) {
                    return;
                }
                // Only the first matching type is tried; a rejected commit falls through to the
                // send intent rather than trying later types.
                break;
            }
        }
        // Aimed at the editor's own app; NEW_TASK is needed because the keyboard starts it from a
        // service context.
        Intent intent = sendIntent(uri, mime).setPackage(editorInfo.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity catches a missing package or an app with no matching send screen, either
        // of which would make startActivity throw.
        if (editorInfo.packageName != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            listener.onFail("editor takes no " + mime);
        }
    }

    /** Fetches the image with Glide off the main thread, then shares it as above. */
    public static void shareGifFromGlide(Context context, RequestManager glide, String url, EditorInfo editorInfo, LatinIME latinIME, ShareListener listener) {
        // Glide's blocking submit().get() is why this runs on the pool; the listener is called
        // from that worker thread.
        ThreadManager.getInstance().getShortPool().execute(() -> {
            try {
                File file = glide.asFile().load(url).submit().get();
                String dir = context.getCacheDir() + "/stickerCache";
                // The query is stripped and the extension kept, so a URL ending "a.webp?w=1" gives
                // "share.webp"; each share overwrites the previous file of that name.
                String name = "share" + StickerUtil.getSuffix(url.split("\\?")[0]);
                if (!FileUtils.saveFileToSdcard(file, dir, name)) {
                    listener.onFail("copy failed");
                    return;
                }
                share(context, dir + "/" + name, editorInfo, latinIME, listener);
            } catch (Exception e) {
                // Any failure, an interrupted or failed Glide load included, reaches onFail; a
                // null message arrives as "null".
                listener.onFail(String.valueOf(e.getMessage()));
            }
        });
    }

    public static void shareStickerDesignerEmail(Context context) {
        // Opens any app that handles mailto: with the address from a string resource; nothing is
        // attached.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.sticker_designer_email)));
        start(context, intent);
    }

    /** System chooser with the text and, when there is one, the image. */
    public static void shareMsg(Context context, String title, String subject, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = toFile(imagePath);
        // With an existing image the intent becomes a send of its content URI typed from the
        // extension; otherwise it goes out as plain text. Subject and text are added in both
        // cases.
        if (file != null) {
            intent = sendIntent(FileProvider.getUriForFile(context, AUTHORITY, file), getMimeType(imagePath));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, title));
    }

    /** Sends the image to one app. */
    public static void share(Context context, String packageName, String imagePath) {
        // Unlike the keyboard share, failure here is only logged, since there is no listener.
        File file = toFile(imagePath);
        if (file == null) {
            Logger.e("ShareUtil", "no image to share: " + imagePath);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        start(context, sendIntent(uri, getMimeType(imagePath)).setPackage(packageName));
    }

    /** The existing file at path; callers strip "file:///", so a lost leading slash is put back. */
    private static File toFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Example: "storage/x.png" becomes "/storage/x.png"; directories and missing files give
        // null, which callers treat as nothing to share.
        File file = new File(path.startsWith("/") ? path : "/" + path);
        return file.isFile() ? file : null;
    }

    private static Intent sendIntent(Uri uri, String mime) {
        // The read grant lets the receiving app open the content URI it is handed.
        return new Intent(Intent.ACTION_SEND).setType(mime)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the keyboard service, requires
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is logged and otherwise ignored.
            Logger.e("ShareUtil", "no app for " + intent);
        }
    }

    private static String getMimeType(String path) {
        // Matching is by extension, ignoring case: "A.JPEG" gives image/jpeg, and any other or no
        // extension is sent as image/png.
        String p = path.toLowerCase();
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".webp")) return "image/webp";
        return "image/png";
    }
}
