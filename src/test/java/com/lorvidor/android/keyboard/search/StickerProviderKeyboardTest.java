/*
 * Drives StickerProvider's sticker table through the app's ContentResolver. One test inserts a
 * row, updates it and queries it back by selection, then deletes it and finds the table empty. The
 * other inserts two identical rows and shows that update and delete on one row's URI touch only
 * that row. Robolectric gives each test a fresh database, so row counts start from zero.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerProviderKeyboardTest {

    @Test
    public void insertQueryUpdateDelete() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(StickerProvider.CONTENT_URI + "/sticker");
        ContentValues values = new ContentValues();
        values.put("sticker_pack_id", 7);
        values.put("sticker_id", 701);
        values.put("description", "good morning");
        values.put("url", "http://example/701.png");
        Uri row = resolver.insert(uri, values);
        // The returned URI ends in the new row id, and ids start above zero.
        assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);

        ContentValues priority = new ContentValues();
        priority.put("priority", 5);
        // Returns the number of rows changed; exactly one row has sticker_id 701.
        assertEquals(1, resolver.update(uri, priority, "sticker_id = ?", new String[]{"701"}));
        // Querying by pack id 7 finds the row whose priority was set through the sticker id,
        // showing that both columns belong to the same row.
        try (Cursor c = resolver.query(uri, new String[]{"description", "priority"}, "sticker_pack_id = ?",
                new String[]{"7"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("good morning", c.getString(0));
            assertEquals(5, c.getInt(1));
        }

        assertEquals(1, resolver.delete(uri, "sticker_pack_id = ?", new String[]{"7"}));
        // A null projection and selection return every row, so a count of 0 shows the delete left
        // nothing behind.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void rowUriUpdatesAndDeletesOnlyThatRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(StickerProvider.CONTENT_URI + "/sticker");
        ContentValues values = new ContentValues();
        values.put("sticker_pack_id", 8);
        Uri row = resolver.insert(uri, values);
        // The second insert has the same values, so only the row id tells the two rows apart.
        resolver.insert(uri, values);

        ContentValues priority = new ContentValues();
        priority.put("priority", 5);
        // With no selection, the id in the row URI alone limits the update; 1 rather than 2 shows
        // the other row was spared.
        assertEquals(1, resolver.update(row, priority, null, null));
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(uri, new String[]{"priority"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            // The remaining row is the second insert; its priority reads 0, so the update did not
            // reach it.
            assertEquals(0, c.getInt(0));
        }
    }
}
