/*
 * Creates the local SQLite store with its single sticker table; any version change drops the table
 * and builds it again.
 */
package com.lorvidor.android.keyboard.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Downloaded stickers with their descriptions, for the search popup. */
public class StickerDatabaseHelper extends SQLiteOpenHelper {

    public StickerDatabaseHelper(Context context) {
        super(context, "sticker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // priority starts at 0; it is the column that search sorts by, descending, and each
        // sticker use adds one to it.
        db.execSQL("CREATE TABLE sticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_pack_id INTEGER,"
                + " sticker_id INTEGER, description TEXT, url TEXT, priority INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away every stored row instead of migrating it, so stickers must be
        // written again after the version rises.
        db.execSQL("DROP TABLE IF EXISTS sticker");
        onCreate(db);
    }
}
