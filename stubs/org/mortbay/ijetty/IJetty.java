/*
 * Stand-in for i-jetty, the Android app that runs Jetty on the phone and hosts this web
 * application; it is the start of the project here. Robolectric stands in for the phone.
 */
package org.mortbay.ijetty;

import android.content.Context;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Serves src/main/webapp at "/" on a loopback port, as i-jetty serves the web application on the
 * phone, with the phone's ContentResolver and Context in the servlet context. Its settings are
 * system properties: port (8080), sdcard (the external storage folder), catalog (the folder that
 * the catalogue stand-in serves) and media.seed (an SQL file run once into the media store
 * stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class IJetty {

	/** Runs {@link #serve()} inside Robolectric's Android environment until the process is killed. */
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(IJetty.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void serve() throws Exception {
		Server server = start(Integer.getInteger("port", 8080),
				new File(System.getProperty("sdcard", "target/sdcard")),
				new File(System.getProperty("catalog", "target/catalog")),
				System.getProperty("media.seed"));
		System.out.println("i-jetty stand-in serving " + server.getURI());
		server.join();
	}

	/**
	 * Starts the web application on the port (0: a free one) with the catalogue stand-in beside
	 * it; stopping the returned server stops both.
	 */
	public static Server start(int port, File sdcard, File catalog, String seed) throws Exception {
		// before any servlet class loads: BaseServlet keeps the folder in static fields
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getAbsoluteFile().toPath());
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if (seed != null) {
			media.seed(new File(seed));
		}

		Server catalogue = CatalogueServer.create(catalog);
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.addBean(catalogue);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// the servlets load through Robolectric's class loader, which gives them the Android classes
		webapp.setClassLoader(IJetty.class.getClassLoader());
		Context context = RuntimeEnvironment.getApplication();
		webapp.setAttribute("org.mortbay.ijetty.contentResolver", context.getContentResolver());
		webapp.setAttribute("org.mortbay.ijetty.context", context);
		server.setHandler(webapp);
		server.start();

		// the code's catalogue URLs reach the stand-in through Java's HTTP proxy settings
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort",
				String.valueOf(((ServerConnector) catalogue.getConnectors()[0]).getLocalPort()));
		return server;
	}
}
