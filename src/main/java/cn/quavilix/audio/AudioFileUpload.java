/*
 * Puts audio files onto the device's external storage by one of two routes, then asks the media
 * scanner to index them. When musicUrl and isring are both given, it downloads that URL into a
 * music or ringtones folder. Progress is published through a DownloadProgress object stored in the
 * servlet context under download_percent_ plus the task id. Otherwise the request goes to
 * PCFileToPhoneWithProgress for an upload into audioBasePath. Replies are plain text: 1 for
 * success, -1 for failure.
 */
package cn.quavilix.audio;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.audio.json.DownloadProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PCFileToPhoneWithProgress;
import org.mortbay.fileop.UploadParam;

public class AudioFileUpload extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		String musicUrl = req.getParameter("musicUrl");
		String ringTypeStr = req.getParameter("isring");
		String taskid = req.getParameter("taskid");
		String stop = req.getParameter("stop");

		Log.d("audio", "-----AudioFileUpload-----musicUrl--" + musicUrl
				+ "--isring=" + ringTypeStr + "-----taskid=" + taskid
				+ "---stop=" + stop);

		if (!TextUtils.isEmpty(musicUrl) && !TextUtils.isEmpty(ringTypeStr)) {

			InputStream is = null;
			OutputStream os = null;

			String sSDPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// 1为铃声 0为音乐
			int ringtype = Integer.parseInt(ringTypeStr);
			// An isring value other than 0 or 1 leaves sSDPath as the bare storage root with no
			// trailing slash, and the file name is joined directly onto it.
			switch (ringtype) {
			case 0:
				sSDPath += "/music/";
				break;
			case 1:
				sSDPath += "/ringtones/";
				break;
			}

			String fileName = musicUrl.substring(musicUrl.lastIndexOf('/') + 1,
					musicUrl.length());

			DownloadProgress dp = new DownloadProgress();
			dp.percent = 0;
			dp.taskId = taskid;
			// The progress object is registered before connecting and shared through the context,
			// so another request can read percent while this download runs.
			getServletContext().setAttribute(
					"download_percent_" + dp.taskId, dp);

			String encodedURL = null;
			try {
				encodedURL = URLEncoder.encode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("ex", "encode exception .ex = " + e);
				out.print("-1");
				return;
			}

			// Only the file name is re-encoded. URLEncoder turns spaces into +, and these are
			// swapped for %20 to form a path segment, e.g. My Song.mp3 becomes My%20Song.mp3.
			URL url = new URL(musicUrl.substring(0,
					musicUrl.lastIndexOf('/') + 1)
					+ encodedURL.replace("+", "%20"));

			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(10000);

			is = conn.getInputStream();
			long count = conn.getContentLength();

			// Without a positive Content-Length the percentage cannot be computed, so the download
			// is refused.
			if (count <= 0) {
				is.close();
				throw new RuntimeException("无法获知文件大小 ");
			}

			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			File dir = new File(sSDPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(sSDPath + fileName);

			try {
				os = new FileOutputStream(file);
				// 写入到文件
				byte[] buffer = new byte[8192];
				int len = -1;
				long total = 0;
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					os.write(buffer, 0, len);
					total += len;
					// Example: 4096 of 8192 bytes written gives 4096*100/8192 = 50.
					dp.percent = (int) (total * 100 / count);
					// stop is read once from the request, so a value of true ends the copy after
					// the first chunk. It marks progress as 100 and returns without a reply.
					if ("true".equalsIgnoreCase(stop)) {
						dp.percent = 100;
						return;
					}
				}

				os.flush();
				os.close();
				is.close();
				out.print("1");

			} catch (IOException e) {
				Log.e("ex", "inputstreamtofile .ex = " + e);
				out.print("-1");
				file.delete();
				return;
			} finally {
				// Both streams are closed again here so they are released on the early return and
				// on errors too; closeQuietly ignores streams that are already closed.
				IOUtils.closeQuietly(os);
				IOUtils.closeQuietly(is);
			}

			// A shared preference keyed by the task id, defaulting to 1, lets a cancel recorded
			// elsewhere discard the finished file. USER_CANCELED deletes the file and replies -1.
			String iscancel = PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							taskid, "1");
			Log.d("audio", "music taskid== " + taskid + "-----iscancel=="
					+ iscancel);

			if ("USER_CANCELED".equalsIgnoreCase(iscancel)) {
				out.print("-1");
				out.flush();
				out.close();
				file.delete();
				return;
			}

			// Indexing makes the new file appear in MediaStore queries such as those in AudioList;
			// a result of 1 is only logged.
			if (MediaFileScanner.sanning(file, context) == 1) {
				Log.d("audio", "Re-run-media-scanner, File is ["
						+ file.getName() + "]");
			}

		} else {
			UploadParam param = new UploadParam();

			// Parameters are checked before any file is saved, and a failed check replies -1.
			boolean isok = PCFileToPhoneWithProgress.checkParameter(req, param,
					audioBasePath) == PCFileToPhoneWithProgress.SUCCESS;
			if (!isok) {
				out.print(-1);
				out.close();
				return;
			}

			List<String> fileNames = PCFileToPhoneWithProgress.upload(req,
					param, getServletContext());

			// A null list means the upload failed; an empty list still replies 1.
			if (fileNames != null) {
				Log.d("audio", "file save ok ");
				String filePathDir = PCFileToPhoneWithProgress.target_save_dir;
				Log.d("audio", "filePathDir=" + filePathDir);
				Log.d("audio", "fileNames=" + fileNames);

				for (String singleFile : fileNames) {
					// Paths under /sdcard/ are rewritten onto the actual storage root when it
					// differs, e.g. /sdcard/music/a.mp3 with root /storage/emulated/0 becomes
					// /storage/emulated/0/music/a.mp3.
					if (singleFile.startsWith("/sdcard/")
							&& !"/sdcard".equals(externalStoragePath)) {
						singleFile = externalStoragePath
								+ singleFile.replace("/sdcard", "");
					}
					File f = new File(singleFile);
					if (MediaFileScanner.sanning(f, context) == 1) {
						Log.d("audio", "Re-run-media-scanner, File is ["
								+ f.getName() + "]");
					}
				}
				out.print("1");
				out.flush();
			} else {
				out.print("-1");
				out.flush();
			}
		}

	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
