/*
 * Drives uploads and downloads through the hosted server. A multipart POST to /audio/upload saves
 * its files under quavilix/audio and adds them to the library. A raw socket sends half of an
 * upload, so the test can watch /audio/process report progress and then stop it. A musicUrl
 * parameter makes the same endpoint download a file from the catalogue server into music or
 * ringtones, and /audio/downloadprocess reports that download once.
 */
package cn.quavilix.audio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Jobs 7 to 10: upload from the computer, its progress and stop, download from a link. */
public class TransferTest extends HostedServlets {
	/**
	 * The parts hold only zero bytes, so the boundary never occurs inside them.
	 */
	private static final String BOUNDARY = "----audio-test";

	/** A multipart body with one file part for each name, of that many bytes. */
	private static byte[] multipart(String[] names, int size) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String name : names) {
			// A blank line (CRLF CRLF) ends each part's headers before its bytes.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: audio/mpeg\r\n\r\n").getBytes(UTF_8));
			body.write(new byte[size]);
			body.write("\r\n".getBytes(UTF_8));
		}
		// The closing delimiter is the boundary followed by "--".
		body.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF_8));
		return body.toByteArray();
	}

	@Test
	public void uploadSavesTheFilesAndAddsThemToTheLibrary() throws Exception {
		HttpURLConnection conn = open(local + "/audio/upload?taskid=u1");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try (OutputStream out = conn.getOutputStream()) {
			// The second name carries a Windows client path; only two.mp3 is kept as the saved
			// name.
			out.write(multipart(new String[] { "one.mp3", "C:\\music\\two.mp3" }, 3000));
		}
		assertEquals("1", new String(bytes(conn), UTF_8));
		assertEquals(3000, new File(SDCARD, "quavilix/audio/two.mp3").length());
		// The uploaded files come first, two before one.
		assertEquals(Arrays.asList("two", "one", "Old Friend's Tune", "River Song"),
				titles("listtype=music&value=allmusic"));
		// A request with no multipart body answers -1.
		assertEquals("-1", get(local + "/audio/upload?taskid=u2"));
	}

	@Test
	public void processReportsTheUploadAndStopsIt() throws Exception {
		byte[] body = multipart(new String[] { "big.mp3" }, 400000);
		// A raw socket can send part of the declared Content-Length and then pause, which
		// HttpURLConnection does not allow.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			out.write(("POST /audio/upload?taskid=p1 HTTP/1.1\r\nHost: localhost\r\nContent-Type: multipart/form-data; boundary="
					+ BOUNDARY + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(UTF_8));
			out.write(body, 0, body.length / 2);
			out.flush();
			String process = local + "/audio/process?taskid=p1";
			// half of the request is sent: the percent climbs to it and no further
			await(() -> Integer.parseInt(get(process)) >= 40);
			assertTrue(Integer.parseInt(get(process)) <= 50);
			assertTrue(new File(SDCARD, "quavilix/audio/big.mp3").exists());

			// The upload loop checks the stop flag only before each read, and that read is blocked
			// waiting for data.
			assertEquals("1", get(process + "&stop=true"));
			// These 10000 bytes release the blocked read, so the loop sees the flag, deletes the
			// partial file and sets the flag to 2.
			out.write(body, body.length / 2, 10000);
			out.flush();
			await(() -> "1001".equals(get(process)));
			assertFalse(new File(SDCARD, "quavilix/audio/big.mp3").exists());
		}
		// Without a taskid, the answer is -1.
		assertEquals("-1", get(local + "/audio/process"));
	}

	/** Downloads song.mp3, 40000 bytes, from a link on loopback. */
	private String download(String isring, String taskid) throws Exception {
		FileUtils.writeByteArrayToFile(new File(CATALOG, "song.mp3"), new byte[40000]);
		// http.proxyPort holds the catalogue server's port, set by IJetty.start, so this link
		// reaches that server directly.
		String link = enc("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/song.mp3");
		return get(local + "/audio/upload?isring=" + isring + "&taskid=" + taskid + "&musicUrl=" + link);
	}

	@Test
	public void downloadSavesTheLinkedSongOrRingtone() throws Exception {
		// With isring 0 the file goes under music and is listed with the music.
		assertEquals("1", download("0", "d1"));
		assertEquals(40000, new File(SDCARD, "music/song.mp3").length());
		assertEquals(Arrays.asList("song", "Old Friend's Tune", "River Song"), titles("listtype=music&value=allmusic"));

		// With isring 1 it goes under ringtones and is listed with the sd-card rings.
		assertEquals("1", download("1", "d2"));
		assertTrue(new File(SDCARD, "ringtones/song.mp3").isFile());
		assertEquals(Arrays.asList("song", "Wake Up"), titles("listtype=ringsdcard&value=ring"));
	}

	@Test
	public void downloadProcessGivesThePercentOnceDone() throws Exception {
		assertEquals("1", download("0", "d1"));
		// The percent is given once after the download ends; a second ask, or an unknown task,
		// answers -1.
		assertEquals("100", get(local + "/audio/downloadprocess?taskid=d1"));
		assertEquals("-1", get(local + "/audio/downloadprocess?taskid=d1"));
		assertEquals("-1", get(local + "/audio/downloadprocess?taskid=other"));
	}
}
