/*
 * Deletes songs from the external MediaStore by id, then removes their files in the background.
 * value holds a comma-separated id list and filepathnames holds file paths. The stored paths for
 * those ids are read first, then the rows are deleted. Only given paths that the lookup returned
 * go on to AudioFileDeleter. Replies are -1 or 1.
 */
package cn.quavilix.audio;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除歌曲、铃声
 */
public class AudioRemove extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();

		// id:删除的歌曲ID
		String deletetype = req.getParameter("deletetype");
		String id = req.getParameter("value");
		String names = req.getParameter("filepathnames");

		Log.d("audio", "deletetype=" + deletetype + ",id=" + id + ",filepathnames="
				+ names);

		if (TextUtils.isEmpty(names) || TextUtils.isEmpty(id)) {
			Log.d("audio", "filepathnames is null or deleteid is null" + id
					+ "----name=" + names);
			out.print("-1");
			return;
		}

		// One leading and one trailing comma are trimmed, e.g. ,3,7, becomes 3,7.
		if (id.startsWith(",")) {
			id = id.substring(1);
		}

		if (id.endsWith(",")) {
			id = id.substring(0, id.length() - 1);
		}

		// only a comma separated list of numeric ids may go into the selection
		if (!id.matches("[0-9,\\s]*")) {
			out.print("-1");
			out.flush();
			return;
		}

		// only the named files of the songs removed here are deleted
		String[] ids = id.trim().split("\\s*,\\s*");
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media._ID + " in ("
						+ TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids, null);
		List<String> songFiles = new ArrayList<String>();
		while (cursor != null && cursor.moveToNext()) {
			songFiles.add(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}

		int count = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID + " in (" + id + ")", null);
		// When no row was deleted, no files are touched.
		if (count == 0) {
			out.print("-1");
			out.flush();
		} else {
			// The reply of 1 is sent before any file is removed, because the deletion runs on its
			// own thread.
			out.print("1");
			out.flush();
			String songNames = "";
			// A path is kept only if the lookup returned it for one of the given ids. The joined
			// string keeps a trailing comma, e.g. a.mp3,.
			for (String name : names.split(",")) {
				if (songFiles.contains(name)) {
					songNames += name + ",";
				}
			}
			new AudioFileDeleter(songNames).start();
		}

	}

}
