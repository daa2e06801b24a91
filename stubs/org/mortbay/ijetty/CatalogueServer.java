/*
 * Stand-in for the remote catalogue servers that MusicDirList, MusicList, RingtonesDirList and
 * RingtonesList fetch their online lists from.
 */
package org.mortbay.ijetty;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Serves the files of one folder by request path on a free loopback port, whatever host the URL
 * names: http://www.audio-catalog.example/music/dir2.txt is the folder's music/dir2.txt. A
 * missing file is a 404.
 */
final class CatalogueServer {

	static Server create(File folder) {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase(folder.getAbsolutePath());
		files.setDirectoriesListed(false);
		server.setHandler(files);
		return server;
	}
}
