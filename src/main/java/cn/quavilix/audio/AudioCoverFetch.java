/*
 * Streams an album's cover image back to the caller as a file download, for GET and POST alike.
 * The album id comes from the request, or is looked up from an artist id when none is given.
 * getAlbumArt supplies the bytes, and nothing is written to the body when it returns null.
 */
package cn.quavilix.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 音乐专辑封面获取
 */
public class AudioCoverFetch extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		Log.d("audio", "-------AudioCoverFetch--------");

		String albumid = req.getParameter("albumid");
		String artistid = req.getParameter("artistid");

		Log.d("audio", "albumid=" + albumid + ",artistid=" + artistid);

		// The artist lookup runs only when albumid is empty and artistid is present, so a given
		// albumid always wins.
		if (TextUtils.isEmpty(albumid) && !TextUtils.isEmpty(artistid)) {
			albumid = findAlbumIdByArtist(artistid);
		}

		InputStream input = getAlbumArt(albumid);
		if (input != null) {
			// The download name is the album id plus .png, e.g. 12.png.
			resp.addHeader("Content-Disposition",
					"attachment;filename=\"" + albumid + ".png\"");
			ServletOutputStream output = resp.getOutputStream();
			byte b[] = new byte[1024];
			int j = 0;
			// Copies in 1024-byte chunks and flushes after each one, so the client receives data
			// as it is read.
			while ((j = input.read(b)) != -1) {
				output.write(b, 0, j);
				output.flush();
			}
			input.close();
			output.close();
		} else {
			// The response keeps status 200 with an empty body in this case.
			Log.e("audio", "exption ,e , cover must is exists!~");
		}

	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
