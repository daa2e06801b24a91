/*
 * Base class for the servlet tests. Before each test it empties the external storage and catalogue
 * folders, starts IJetty on a free port with the example seed, and records the port and a
 * localhost base URL. After each test it stops the server, which also stops the catalogue server
 * added to it as a bean. Static helpers open connections, read bodies, URL-encode text, pick a
 * JSON array by key and take one field from each row; await polls for work done on other threads.
 */
package cn.quavilix.audio;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mortbay.ijetty.IJetty;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the i-jetty stand-in for each test on free ports, over an emptied external storage
 * folder and the README's example library.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedServlets {
	// BaseServlet keeps the run's first external storage folder: the same one every time
	static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
	/**
	 * The catalogue server serves this folder by request path.
	 */
	static final File CATALOG = new File("target/catalog").getAbsoluteFile();

	Server server;
	int port;
	String local;

	/**
	 * Lets await take lambdas that throw checked exceptions, such as file reads.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void startHost() throws Exception {
		// Both folders are deleted before start, so each test sees only the seed rows and the
		// files it writes itself.
		FileUtils.deleteDirectory(SDCARD);
		FileUtils.deleteDirectory(CATALOG);
		CATALOG.mkdirs();
		// Port 0 asks for a free port; the port actually bound is read from the first connector on
		// the next line.
		server = IJetty.start(0, SDCARD, CATALOG, "example/seed.sql");
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		local = "http://localhost:" + port;
	}

	@After
	public void stopHost() throws Exception {
		server.stop();
	}

	static HttpURLConnection open(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	static byte[] bytes(HttpURLConnection conn) throws IOException {
		// HttpURLConnection's getInputStream throws for codes from 400 up, so those bodies are
		// read from the error stream instead.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return IOUtils.toByteArray(in);
		}
	}

	static String get(String url) throws IOException {
		return new String(bytes(open(url)), UTF_8);
	}

	static String enc(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8");
	}

	static JSONArray array(String json, String key) {
		// Expects a JSON object at the top level; a non-object fails the cast, and an absent key
		// gives null.
		return (JSONArray) ((JSONObject) JSONValue.parse(json)).get(key);
	}

	static List<Object> column(JSONArray rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Object row : rows) {
			// Each row must be a JSON object; a row without the key adds null, so the list stays
			// aligned with the rows.
			values.add(((JSONObject) row).get(key));
		}
		return values;
	}

	/** The titles that /audio/list gives for the query. */
	List<Object> titles(String query) throws IOException {
		// Reads the "tt" field of each row in the "mata" array.
		return column(array(get(local + "/audio/list?" + query), "mata"), "tt");
	}

	/** Waits up to five seconds for what another thread does. */
	static void await(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.holds()) {
			// The condition is tried every 20 ms, about 250 times, and fails the test once 5000 ms
			// have passed without it holding.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 5 s");
			}
			Thread.sleep(20);
		}
	}
}
