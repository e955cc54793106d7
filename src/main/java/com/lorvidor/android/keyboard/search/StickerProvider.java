/*
 * Serves the "sticker" table of StickerDatabaseHelper through a content provider under a fixed
 * authority. Two URI forms are matched: the table itself (code 1) and a row with a numeric id
 * (code 2). Update and delete narrow a row URI to that id, and query answers only the table form.
 * Every operation locks on Object.class, so calls run one at a time.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

public final class StickerProvider extends ContentProvider {
	
	private static final String AUTHORITY = "com.lorvidor.android.keyboard.inputmethod.sticker";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Code 1 matches the whole table and code 2 matches a single row, for example "sticker/5".
	 */
	private static final UriMatcher sUriMatcher;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "sticker", 1);
		sUriMatcher.addURI(AUTHORITY, "sticker/#", 2);
	}

	private StickerDatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new StickerDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		synchronized (Object.class) {

			switch (sUriMatcher.match(uri)) {
			case 1:
				return mOpenHelper.getReadableDatabase().query(
						"sticker", projection,
						selection, selectionArgs, null, null, sortOrder);

			case 2:
				
				break;

			}

			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// The URI is not matched. The new row id is appended to whatever URI was passed in, and a
		// failed SQLite insert returns -1, giving a URI ending in -1.
		synchronized (Object.class) {

			return ContentUris.withAppendedId(
					uri,
					mOpenHelper.getWritableDatabase().insert(
							"sticker", null, values));
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		synchronized (Object.class) {

			// A sticker/# URI deletes only that row, within any given selection.
			if (sUriMatcher.match(uri) == 2) {
				// For example, selection "name = ?" with URI sticker/5 becomes "(name = ?) AND
				// (_id = ?)", with "5" added after the caller's arguments.
				selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
			}

			return mOpenHelper.getWritableDatabase().delete(
					"sticker", selection, selectionArgs);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		synchronized (Object.class) {

			// A sticker/# URI updates only that row, within any given selection.
			if (sUriMatcher.match(uri) == 2) {
				selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
			}

			return mOpenHelper.getWritableDatabase().update(
					"sticker", values, selection,
					selectionArgs);
		}
	}

}
