package cn.quavilix.audio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Jobs 11 to 14: the online lists, from the local file, today's cache or the catalogue. */
public class CatalogueTest extends HostedServlets {

	private static String today() {
		// Year, month and day joined by underscores, the form the dated cache names below carry.
		return new SimpleDateFormat("yyyy_MM_dd").format(new Date());
	}

	private static void write(File folder, String path, String text) throws Exception {
		FileUtils.writeStringToFile(new File(folder, path), text, "UTF-8");
	}

	/** Asks the servlet from localhost: the catalogue's file answers, and becomes today's cache. */
	private void assertFetchedAndCached(String request, String cataloguePath, String cachePath) throws Exception {
		// The body names its own catalogue path, so each test's expected list differs.
		String list = "[{\"id\":\"" + cataloguePath + "\"}]";
		write(CATALOG, cataloguePath, list);
		HttpURLConnection conn = open(local + request);
		assertEquals("application/json;charset=utf-8", conn.getContentType());
		assertEquals(list, new String(bytes(conn), UTF_8));
		File cache = new File(SDCARD, cachePath);
		// The cache file may appear after the response has been read, so the check polls until it
		// exists with the same body.
		await(() -> cache.isFile() && list.equals(FileUtils.readFileToString(cache, "UTF-8")));
	}

	@Test
	public void musicDirListComesFromTheCatalogue() throws Exception {
		assertFetchedAndCached("/audio/musicdirlist", "music/dir2.txt",
				"quavilix/resourcemusic/adm_music_" + today() + ".json");
	}

	@Test
	public void musicListComesFromTheCatalogue() throws Exception {
		assertFetchedAndCached("/audio/musiclist?mm=pop", "music/pop.txt",
				"quavilix/resourcemusic/adm_music_" + today() + "-pop.json");
	}

	@Test
	public void ringDirListComesFromTheCatalogue() throws Exception {
		assertFetchedAndCached("/audio/ringdirlist", "ring/dir2.txt",
				"quavilix/resourcering/adm_ring_" + today() + ".json");
	}

	@Test
	public void ringListComesFromTheCatalogue() throws Exception {
		assertFetchedAndCached("/audio/ringlist?mm=bells", "ring/bells.txt",
				"mediabox/resourcering/adm_ring_" + today() + "-bells.json");
	}

	@Test
	public void requestsThrough127AreAnsweredFromTheLocalFile() throws Exception {
		write(SDCARD, "quavilix/resourcemusic/adm_music.json", "[\"local\"]");
		write(CATALOG, "music/dir2.txt", "[\"remote\"]");
		assertEquals("[\"local\"]", get("http://127.0.0.1:" + port + "/audio/musicdirlist"));
	}

	@Test
	public void todaysCacheAnswersBeforeTheCatalogue() throws Exception {
		write(SDCARD, "quavilix/resourcemusic/adm_music_" + today() + "-pop.json", "[\"cached\"]");
		write(CATALOG, "music/pop.txt", "[\"remote\"]");
		// The catalogue and the cache hold different bodies, so the answer shows that the cache
		// was read first.
		assertEquals("[\"cached\"]", get(local + "/audio/musiclist?mm=pop"));
	}

	@Test
	public void aFailedCatalogueGivesThePlaceholderAndNoCache() throws Exception {
		assertEquals("[默认的分类json]", get(local + "/audio/ringdirlist"));
		// Gives any background cache write time to happen before checking that none did; CATALOG
		// is empty, so the catalogue server answers 404.
		Thread.sleep(200);
		assertFalse(new File(SDCARD, "quavilix/resourcering/adm_ring_" + today() + ".json").exists());
	}

	@Test
	public void codesLeavingTheFolderAreRefused() throws Exception {
		// The encoded code climbs two folders up; musiclist refuses it with 400 and ringlist with
		// 500.
		assertEquals(400, open(local + "/audio/musiclist?mm=" + enc("/../../x")).getResponseCode());
		assertEquals(500, open(local + "/audio/ringlist?mm=" + enc("/../../x")).getResponseCode());
	}
}
