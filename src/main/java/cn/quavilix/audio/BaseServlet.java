/*
 * Shared base for the audio servlets. During init it takes the Android ContentResolver and Context
 * from servlet context attributes, then answers queries against the MediaStore audio tables on
 * internal and external storage. The static count methods return row counts for music, recent
 * music, alarms, notifications and ringtones. The list methods add one RingtoneDetail per matching
 * row to a list the caller supplies and return that same list. getAlbumArt turns an album's cover
 * file into an in-memory JPEG stream, and formatDuration renders a track length as text. Every
 * query goes through the static contentResolver, so init must have run on some subclass before any
 * method here is called.
 */
package cn.quavilix.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import cn.quavilix.audio.json.RingtoneDetail;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;

	/**
	 * Static, so all subclasses share it and it holds whatever the most recent init stored. The
	 * static count methods depend on it being set.
	 */
	public static ContentResolver contentResolver = null;
	/**
	 * Per instance; Formatter.formatFileSize uses it in the list builders to format sizes for the
	 * device's locale.
	 */
	public Context context = null;

	/**
	 * Both folders sit directly under the external storage root and are created once, at class
	 * load, by the static block below.
	 */
	private static File musicDir = new File(Environment
			.getExternalStorageDirectory(), "music");

	private static File ringtonesDir = new File(Environment
			.getExternalStorageDirectory(), "ringtones");

	public static final String externalStoragePath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String audioBasePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/audio";

	static {
		// mkdir creates only the last path element, and its boolean result is not checked.
		if (!musicDir.exists()) {
			musicDir.mkdir();
		}
		if (!ringtonesDir.exists()) {
			ringtonesDir.mkdir();
		}
	}

	@Override
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
		// Both objects must already be in the servlet context under these keys before init runs.
		// Each subclass's init overwrites the shared static contentResolver.
		contentResolver = (ContentResolver) cfg.getServletContext()
				.getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) cfg.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
		context.getApplicationInfo();
	}
	/**
	 * Returns the ALBUM_ID of the first external audio row whose artist_id equals artistId. It
	 * returns "-1" when nothing matches or the query gives no cursor. No sort order is passed, so
	 * "first" means the provider's own order.
	 */
	public static String findAlbumIdByArtist(String artistId) {
		String result="-1";
		Uri u=Media.EXTERNAL_CONTENT_URI;
		String projection[]={Media._ID,Media.ALBUM_ID};
		Cursor cur=contentResolver.query(u, projection, "artist_id = ?", new String[]{artistId}, null);
		if(cur!=null){//结果不为空
			if(cur.moveToNext()){
				// Index 1 is ALBUM_ID in the projection above.
				result=cur.getString(1);
			}
			cur.close();
		}
		return result;
	}

	/**
	 * 有音频文件数
	 */
	public static int countMusic(){
		Uri u = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The count is the cursor's row count. A null cursor, or an exception while reading it,
		// leaves 0.
		Cursor cur = contentResolver.query(u,null,Media.IS_MUSIC + " = 1 ",null, null);
		int num=0;
		if (cur != null) {
			try {
				num=cur.getCount();
				cur.close();
				cur=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return num;
	}
	/**
	 * 最近音频文件数
	 * @param days 天数
	 */
	public static int countRecentMusic(String days){
		Uri u = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// date_added holds Unix seconds; SQLite turns it into a local date-time and subtracts its
		// Julian day from today's, giving the age in days with a fraction. A row counts when that
		// age is below days cast to REAL. For days = "7", a track with age 3.5 counts and one with
		// age 8 does not.
		Cursor cur = contentResolver.query(u,null,Media.IS_MUSIC+" = 1 and (julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<CAST(? AS REAL)",new String[]{days}, null);
		int num=0;
		if (cur != null) {
			try {
				num=cur.getCount();
				cur.close();
				cur=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return num;
	}

	/**
	 * Each of the three counts covers both internal and external storage, so a row flagged as more
	 * than one kind is counted once per flag. countExternalSystemSounds counts each external row
	 * once.
	 */
	public final int countSystemSounds() {
		int total = 0;
		total += countAlarms();
		total += countNotifications();
		total += countRingtones();
		return total;
	}

	/**
	 * 所有闹铃文件数
	 */
	public static int countAlarms() {
		// The internal and external tables are queried separately and their counts added; a null
		// cursor contributes 0.
		Cursor cur =contentResolver.query(Media.INTERNAL_CONTENT_URI, null,
                       Media.IS_ALARM + "=1", null,null);
		Cursor eCur=contentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                Media.IS_ALARM + "=1", null,null);
		int num=0;

		if (cur != null) {
			num+=cur.getCount();
			cur.close();
			cur=null;
		}

		if (eCur != null) {
			num+=eCur.getCount();
			eCur.close();
			eCur=null;
        }
		return num;
	}

	/**
	 * 所有通知文件数
	 */
	public static int countNotifications() {
        // Same internal-plus-external sum as countAlarms, for the notification flag.
        Cursor cur =contentResolver.query(Media.INTERNAL_CONTENT_URI, null,
                Media.IS_NOTIFICATION + "=1", null,null);
        Cursor eCur=contentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                Media.IS_NOTIFICATION + "=1", null,null);
            int num=0;

            if (cur != null) {
                num+=cur.getCount();
                cur.close();
                cur=null;
            }

            if (eCur != null) {
                num+=eCur.getCount();
                eCur.close();
                eCur=null;
            }
		return num;
	}

	/**
	 * 所有铃声文件数
	 */
	public static int countRingtones() {
        Cursor cur =contentResolver.query(Media.INTERNAL_CONTENT_URI, null,
                Media.IS_RINGTONE + "=1", null,null);
        Cursor eCur=contentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                Media.IS_RINGTONE + "=1", null,null);
        int num=0;

        if (cur != null) {
            num+=cur.getCount();
            cur.close();
            cur=null;
        }

        if (eCur != null) {
            num+=eCur.getCount();
            eCur.close();
            eCur=null;
        }
		return num;
	}

    public static int countExternalSystemSounds() {
        // One OR query over external storage only, so a file that is both a ringtone and an alarm
        // counts once here.
        Cursor cur =contentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                Media.IS_RINGTONE + "=1 or "+Media.IS_NOTIFICATION + "=1"+" or "+Media.IS_ALARM + "=1", null,null);
        int num=0;

        if (cur != null) {
            num+=cur.getCount();
            cur.close();
            cur=null;
        }
        return num;
    }

	/**
	 * 专辑封面
	 * @param albumId
	 * @return InputStream
	 */
	public final InputStream getAlbumArt(String albumId) {
        InputStream in=null;
        // A null or empty id returns null without querying.
        if(TextUtils.isEmpty(albumId)){
            return in;
        }
        try {
            // A non-numeric id throws NumberFormatException, which the catch below turns into a
            // null result.
            int album_id = Integer.valueOf(albumId);

            String albumsUri = "content://media/external/audio/albums";
            String[] projection = new String[] { "album_art" };
            // Appends the numeric id to the albums URI to read that one album row, taking only its
            // album_art column, which holds a file path.
            Cursor cur =contentResolver.query(Uri.parse(albumsUri + "/" + Integer.toString(album_id)), projection, null, null, null);
            // Stays "-1" when the album row is missing. decodeFile then gives no bitmap, compress
            // fails, and the catch returns null.
            String album_art = "-1";
            if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
                cur.moveToNext();
                album_art = cur.getString(0);
            }

            if(cur!=null){
                cur.close();
                cur=null;
            }

            Log.d("audio", "albumArt="+album_art);
            Bitmap bmpout =BitmapFactory.decodeFile(album_art);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes whatever format the cover file holds as JPEG at quality 100. The bytes
            // are wrapped in an in-memory stream, so the caller holds no open file.
            bmpout.compress(Bitmap.CompressFormat.JPEG,100,baos);
            byte[] baData=baos.toByteArray();
            in=new ByteArrayInputStream(baData);
            Log.d("audio", "in="+in);

        } catch (Exception e) {
            Log.e("ex","getIcon error"+e);
        }
		return in;
	}

	/**
	 * 从外部存储加载符合条件的音乐文件信息到list
	 * @param musicDetails
	 * @param where
	 * @param sortOrder
	 */
    public final List queryMusicList(List musicDetails,String where,String sortOrder){
        // where and sortOrder go to the provider unchanged, with no selection arguments. Null
        // selects all rows or the provider's default order.
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor =contentResolver.query(uri, null,where,
                null,sortOrder);
        while (cursor != null && cursor.moveToNext()) {
            RingtoneDetail oneMusicDetail = new RingtoneDetail();
            // _ID, TITLE, ARTIST_ID, SIZE, MIME_TYPE and DATA use getColumnIndexOrThrow, which
            // throws IllegalArgumentException if the column is absent. ALBUM, ALBUM_ID, ARTIST and
            // DURATION use getColumnIndex, which returns -1 instead.
            oneMusicDetail.id = String.valueOf(cursor.getLong(cursor
                    .getColumnIndexOrThrow(
                            MediaStore.Audio.Media._ID)));
            oneMusicDetail.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            oneMusicDetail.album = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            oneMusicDetail.albumId = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            oneMusicDetail.artist = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            oneMusicDetail.artistId= cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

            // SIZE is passed with DURATION so formatDuration can estimate a length when the stored
            // duration is 0 or -1.
            oneMusicDetail.duration = formatDuration(cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION)),cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

            oneMusicDetail.size =  Formatter.formatFileSize(context, cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

            oneMusicDetail.mimeType = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

            oneMusicDetail.url = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            boolean hasAlbumArt = false;
            String albumsUri = "content://media/external/audio/albums";
            String[] projection = new String[] { "album_art" };
            // A second query per row reads the album's album_art path to choose the icon, so a
            // list of n tracks costs n extra queries.
            Cursor cur =contentResolver.query(Uri.parse(albumsUri + "/" + cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))),  projection, null, null, null);
            if(cur != null && cur.getCount() > 0 && cur.getColumnCount() > 0)
            {
                cur.moveToNext();
                if(!TextUtils.isEmpty(cur.getString(0))){
                    hasAlbumArt = true;
                }
            }
             if(cur!=null){
                 cur.close();
                 cur=null;
             }

            // With cover art, the icon points at the album fetch endpoint with this track's album
            // id; without it, a fixed generic icon is used.
            if(hasAlbumArt){
                oneMusicDetail.icon = "/audio/fetch"+"?"+"albumid="+cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            }else{
                oneMusicDetail.icon = "/icons/audio.png";
            }

            // Rows are appended after whatever the caller's list already holds, and the returned
            // reference is that same list.
            musicDetails.add(oneMusicDetail);
        }
        if(cursor!=null){
            cursor.close();
            cursor=null;
        }
        return musicDetails;
    }

	//所有外部有效的系统声音
	public final List addExternalSystemSounds(List ringtoneDetails,String sortType) {
        // Unlike the three methods below, this one reads external storage and matches any of the
        // three flags in one query.
        readSounds(ringtoneDetails,Media.EXTERNAL_CONTENT_URI,
                Media.IS_RINGTONE + "=1 or "+Media.IS_NOTIFICATION + "=1"+" or "+Media.IS_ALARM+"=1",sortType);
		return ringtoneDetails;
	}

	/**
	 * 加载内部存储的铃声文件
	 * @param ringtoneDetails
	 * @param sortType
	 */
	public final List addRingtones(List ringtoneDetails,String sortType) {
		readSounds(ringtoneDetails,Media.INTERNAL_CONTENT_URI,
				Media.IS_RINGTONE + "=1",sortType);
		return ringtoneDetails;
	}

	/**
	 * 加载内部存储的通知文件
	 * @param ringtoneDetails
	 * @param sortType
	 */
	public final List addNotifications(List ringtoneDetails,String sortType) {
		readSounds(ringtoneDetails,Media.INTERNAL_CONTENT_URI,
				Media.IS_NOTIFICATION + "=1",sortType);
		return ringtoneDetails;
	}

	/**
	 * 加载内部存储的闹铃文件
	 * @param ringtoneDetails
	 * @param sortType
	 */
	public final List addAlarms(List ringtoneDetails,String sortType) {
		readSounds(ringtoneDetails,Media.INTERNAL_CONTENT_URI,
				Media.IS_ALARM + "=1",sortType);
		return ringtoneDetails;
	}

	/**
	 * Maps each row the same way as queryMusicList but skips the per-row album lookup: every sound
	 * gets the fixed music icon. The cursor is read to the end and closed, and the caller's list
	 * is returned.
	 */
	private List readSounds(List ringtoneDetails,Uri uri,String where,String sortOrder){
		Cursor cursor =contentResolver.query(uri, null, where, null,
				sortOrder);

		while (cursor != null && cursor.moveToNext()) {
			RingtoneDetail oneRingtoneDetail = new RingtoneDetail();
			oneRingtoneDetail.id = String.valueOf(cursor.getLong(cursor
					.getColumnIndexOrThrow(
							MediaStore.Audio.Media._ID)));
			oneRingtoneDetail.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			oneRingtoneDetail.album = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			oneRingtoneDetail.albumId = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			oneRingtoneDetail.artist = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			oneRingtoneDetail.artistId= cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

			oneRingtoneDetail.duration = formatDuration(cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION)),cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

			oneRingtoneDetail.size =  Formatter.formatFileSize(context, cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

			oneRingtoneDetail.url = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

			oneRingtoneDetail.mimeType = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

			oneRingtoneDetail.icon = "/icons/music.png";

			ringtoneDetails.add(oneRingtoneDetail);
		}
		if (cursor != null) {
			cursor.close();
			cursor=null;
		}
		return ringtoneDetails;
	}

	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 3,725,000 ms gives
	 * hours 1, minutes 2, seconds 5 and prints "01:02:05", while 75,000 ms prints "01:15".
	 */
	private static String formatDuration(long durationTime,long totalSize) {
		long durationMillis = durationTime;
		// A duration of 0 or -1 is replaced by an estimate from totalSize. For 1,048,576 bytes,
		// shifting left by 3 and then 10 gives 8,589,934,592, and dividing by 6400 gives
		// 1,342,177. Multiplying by 1000 and dividing by 1024 twice gives 1279, and a final
		// multiply by 1000 gives 1,279,000 ms, printed as "21:19".
		if (durationMillis == 0 || durationMillis == -1) {
			long totalBit = totalSize << 3;
			totalBit = totalBit << 10;
			long suduron = totalBit / 6400;
			durationMillis = suduron * 1000;
			durationMillis = durationMillis / 1024;
			durationMillis = durationMillis / 1024;
			durationMillis = durationMillis * 1000;
		}
		int hours = (int) (durationMillis / (3600 * 1000));
		int remainderMinutes = (int) ((durationMillis - (hours * 3600 * 1000)) / (60 * 1000));
		int remainderSeconds = (int) ((durationMillis / 1000)
				- (hours * 3600) - (remainderMinutes * 60));
		String timeStr = "";
		String h = "";
		String m = "";
		String s = "";
		// Each part below 10 gets a leading zero; hours of 100 or more print in full.
		if (hours < 10) {
			h = "0";
		}
		if (remainderMinutes < 10) {
			m = "0";
		}
		if (remainderSeconds < 10) {
			s = "0";
		}

		if (hours == 0) {
			timeStr = m + remainderMinutes + ":" + s + remainderSeconds;
		} else {
			timeStr = h + hours + ":" + m + remainderMinutes + ":" + s
					+ remainderSeconds;
		}
		return timeStr;
	}
}
