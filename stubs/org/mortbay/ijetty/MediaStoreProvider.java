/*
 * Stand-in for Android's media store, the content provider of authority "media" that a phone
 * has and Robolectric lacks.
 */
package org.mortbay.ijetty;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the audio rows of both volumes in the SQLite table audio (its column volume is
 * 'internal' or 'external') and the album art paths in the table albums. It answers
 * content://media/VOLUME/audio/media[/id], where the volume internal is the internal one and any
 * other name the external one, and content://media/external/audio/albums/id. A URI with an id
 * selects that row whatever its volume.
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " volume TEXT NOT NULL DEFAULT 'external', _data TEXT, title TEXT,"
				+ " album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER, duration INTEGER,"
				+ " _size INTEGER, mime_type TEXT, date_added INTEGER,"
				+ " is_music INTEGER NOT NULL DEFAULT 0, is_ringtone INTEGER NOT NULL DEFAULT 0,"
				+ " is_notification INTEGER NOT NULL DEFAULT 0, is_alarm INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
		return true;
	}

	/** Runs the SQL statements of a file, each ending with ';' at the end of a line. */
	public void seed(File file) throws IOException {
		String sql = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		for (String statement : sql.split(";[ \\t\\r]*(\\n|$)")) {
			if (!statement.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if ("albums".equals(path.get(2))) {
			return db.query("albums", projection, "_id = ?", new String[] { path.get(3) }, null, null, null);
		}
		// sortOrder goes in whole, so a caller's "limit" after the order stays in force
		return db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("volume", volume(uri));
		long id = db.insert("audio", null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("audio", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static boolean hasId(Uri uri) {
		return uri.getPathSegments().size() > 3;
	}

	private static String where(Uri uri, String selection) {
		String where = hasId(uri) ? "_id = ?" : "volume = ?";
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		args.add(hasId(uri) ? uri.getLastPathSegment() : volume(uri));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[0]);
	}

	private static String volume(Uri uri) {
		return "internal".equals(uri.getPathSegments().get(0)) ? "internal" : "external";
	}
}
