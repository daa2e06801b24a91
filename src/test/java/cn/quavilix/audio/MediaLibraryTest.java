/*
 * Exercises the library endpoints against the rows that the example seed loads into the media
 * store provider. It covers dirlist's category counts, the music list's order and fields, and
 * filtering by age, ring kind and page. It also covers search text holding a quote, cover fetches
 * by album and by artist, removing rows together with their named files, and setting a ring sound.
 * Answers are JSON arrays under "cata" or "mata", read with the column helpers.
 */
package cn.quavilix.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 6 on the example library: two songs, a system ringtone and an sd-card alarm. */
public class MediaLibraryTest extends HostedServlets {

	private Object count(int category) throws Exception {
		// Index 4 starts at "2" and index 8 at "0" in the expected counts of the dirlist test.
		return column(array(get(local + "/audio/dirlist"), "cata"), "num").get(category);
	}

	@Test
	public void dirListCountsEachCategory() throws Exception {
		JSONArray cata = array(get(local + "/audio/dirlist"), "cata");
		// recent 3 days, week, month, all music, system sounds, sd card, call, notification, alarm
		assertEquals(Arrays.asList("", "1", "1", "2", "2", "2", "1", "1", "0", "1"), column(cata, "num"));
	}

	@Test
	public void listGivesMusicNewestFirstWithArtistAndCover() throws Exception {
		JSONArray music = array(get(local + "/audio/list?listtype=music&value=allmusic"), "mata");
		// The four lists pair up by position: Old Friend's Tune has artist 8 and the default icon,
		// River Song has artist 7 and the cover of album 1.
		assertEquals(Arrays.asList("Old Friend's Tune", "River Song"), column(music, "tt"));
		assertEquals(Arrays.asList("8", "7"), column(music, "atid"));
		assertEquals(Arrays.asList("/icons/audio.png", "/audio/fetch?albumid=1"), column(music, "ic"));
		assertEquals(Arrays.asList("21:19", "03:05"), column(music, "dur"));
	}

	@Test
	public void listFiltersByAgeKindAndPage() throws Exception {
		// The number before "music" sets the age window: with 4 only River Song passes, with 31
		// both songs do.
		assertEquals(Arrays.asList("River Song"), titles("listtype=music&value=4music"));
		assertEquals(Arrays.asList("Old Friend's Tune", "River Song"), titles("listtype=music&value=31music"));
		// st=1 asks for a later page, which is empty with only two songs.
		assertEquals(Collections.emptyList(), titles("listtype=music&value=allmusic&st=1"));
		assertEquals(Arrays.asList("Bell"), titles("listtype=ringcall&value=call"));
		assertEquals(Arrays.asList("9"), column(array(get(local + "/audio/list?listtype=ringcall&value=call"), "mata"), "atid"));
		assertEquals(Arrays.asList("Wake Up"), titles("listtype=ringsdcard&value=ring"));
		// With no parameters, the answer is an empty mata array.
		assertEquals("{\"mata\":[]}", get(local + "/audio/list"));
	}

	@Test
	public void searchMatchesTitlesWithAQuote() throws Exception {
		assertEquals(Arrays.asList("Old Friend's Tune"), titles("listtype=search&value=" + enc("d's T")));
		// Text shaped like an SQL condition is matched as a literal title fragment, so nothing
		// comes back.
		assertEquals(Collections.emptyList(), titles("listtype=search&value=" + enc("' or '1'='1")));
	}

	@Test
	public void fetchGivesTheAlbumCoverAsJpeg() throws Exception {
		byte[] cover = bytes(open(local + "/audio/fetch?albumid=1"));
		// The first two bytes, 0xFF then 0xD8, are the JPEG start-of-image marker.
		assertEquals(0xFFD8, ((cover[0] & 0xFF) << 8) | (cover[1] & 0xFF));
		// River Song has artist 7 and album 1, so both fetches give the same bytes.
		assertArrayEquals(cover, bytes(open(local + "/audio/fetch?artistid=7")));
		// Album 2 has no art, so the body is empty.
		assertEquals(0, bytes(open(local + "/audio/fetch?albumid=2")).length);
	}

	@Test
	public void removeDeletesTheRowsAndOnlyTheirFiles() throws Exception {
		File song = new File(SDCARD, "music/extra.mp3");
		File other = new File(SDCARD, "music/other.txt");
		FileUtils.writeStringToFile(song, "mp3", "UTF-8");
		FileUtils.writeStringToFile(other, "keep", "UTF-8");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, song.getPath());
		// Inserts a row for the new file through the app's ContentResolver and takes the new id
		// from the returned URI.
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
		// ",1,<id>," names River Song and the new row; other.txt is named as a file but has no
		// row.
		assertEquals("1", get(local + "/audio/remove?value=,1," + id + ",&filepathnames="
				+ enc(other.getPath() + "," + song.getPath())));
		assertEquals(Arrays.asList("Old Friend's Tune"), titles("listtype=music&value=allmusic"));
		// the files go in the order named: the song last
		await(() -> !song.exists());
		// The song is named last, so once it is gone other.txt has had its turn and still exists.
		assertTrue(other.exists());
	}

	@Test
	public void removeRefusesOtherIdsAndMissingRows() throws Exception {
		// All three answer -1: a value that is not a list of ids, an id with no row, and no
		// filepathnames.
		assertEquals("-1", get(local + "/audio/remove?value=" + enc("1) or (1=1") + "&filepathnames=x"));
		assertEquals("-1", get(local + "/audio/remove?value=99&filepathnames=x"));
		assertEquals("-1", get(local + "/audio/remove?value=1"));
		// All music still counts "2", so none of the refused requests deleted a row.
		assertEquals("2", count(4));
	}

	@Test
	public void ringSetFlagsTheSongAndSetsItsUri() throws Exception {
		String path = "/sdcard/music/river.mp3";
		assertEquals("1", get(local + "/audio/ringset?ringtype=notification&ringid=1&data=" + enc(path)));
		// The setting holds the content URI for the path with the row id 1 appended.
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(path) + "/1", Settings.System.getString(
				RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		// The notification category goes from "0" to "1".
		assertEquals("1", count(8));
		// Without ringtype, or without ringid and data, the answer is -1.
		assertEquals("-1", get(local + "/audio/ringset?ringid=1&data=" + enc(path)));
		assertEquals("-1", get(local + "/audio/ringset?ringtype=alarm"));
	}
}
