/*
 * Searches the sticker table through the content resolver and counts sticker use. search first
 * narrows rows with a SQL LIKE on the description, then keeps only the rows where the word stands
 * as a whole word, highest priority first. updateStickerPriority reads a row's priority and writes
 * back that value plus one, so stickers used more often come earlier in later searches.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorvidor.android.keyboard.KiwiApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Finds downloaded stickers by a word of their description, most used first. */
public class StickerSearchManager {
    private static final Uri STICKER_URI = Uri.parse(StickerProvider.CONTENT_URI + "/sticker");
    private static final StickerSearchManager sInstance = new StickerSearchManager();

    public static StickerSearchManager getInstance() {
        return sInstance;
    }

    /** Stickers whose description holds the word as a whole word, ignoring case. */
    public List<SearchSticker> search(Context context, String word) {
        List<SearchSticker> result = new ArrayList<>();
        // Backslash is escaped first, so the escapes added for % and _ are not doubled; e.g.
        // "50%_off" becomes "%50\%\_off%", which matches that literal text anywhere in the
        // description.
        String like = "%" + word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // LIKE 只粗选(仅 ASCII 忽略大小写),整词匹配在下面用正则判断
        Pattern wholeWord = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word) + "(?![\\p{L}\\p{N}])",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // try-with-resources closes the cursor; if the resolver returns a null cursor, the loop
        // never runs and the list stays empty.
        try (Cursor c = context.getContentResolver().query(STICKER_URI,
                new String[]{"_id", "sticker_pack_id", "sticker_id", "description", "url"},
                "description LIKE ? ESCAPE '\\'", new String[]{like}, "priority DESC")) {
            while (c != null && c.moveToNext()) {
                // Index 3 is the description in the projection; e.g. the word "cat" keeps "Cat
                // nap" but drops "catalog", which the LIKE let through.
                if (wholeWord.matcher(c.getString(3)).find()) {
                    result.add(new SearchSticker(c.getLong(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4)));
                }
            }
        }
        return result;
    }

    public void updateStickerPriority(SearchSticker sticker) {
        ContentResolver resolver = KiwiApplication.getContext().getContentResolver();
        String[] args = {String.valueOf(sticker.id)};
        // If the row no longer exists, the cursor is empty and nothing is written.
        try (Cursor c = resolver.query(STICKER_URI, new String[]{"priority"}, "_id = ?", args, null)) {
            if (c != null && c.moveToFirst()) {
                ContentValues values = new ContentValues();
                // e.g. priority 4 becomes 5, which moves this sticker ahead of rows with lower
                // counts in search's priority DESC order.
                values.put("priority", c.getInt(0) + 1);
                resolver.update(STICKER_URI, values, "_id = ?", args);
            }
        }
    }
}
