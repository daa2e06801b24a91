package org.mortbay.fileop;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Adds a file saved on the external storage to the media store.
 */
public class MediaFileScanner {

	/**
	 * Inserts the file's row (path, title, mime type from the extension, size, date added, and
	 * is_ringtone for a file in a ringtones folder, is_music otherwise) into the external audio
	 * table. Returns 1 when a row was added, else 0.
	 */
	public static int sanning(File file, Context context) {
		if (!file.isFile()) {
			return 0;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
		values.put(MediaStore.Audio.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		values.put(MediaStore.Audio.Media.SIZE, file.length());
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		if ("ringtones".equalsIgnoreCase(file.getParentFile().getName())) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		} else {
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		}
		Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return uri == null ? 0 : 1;
	}
}
