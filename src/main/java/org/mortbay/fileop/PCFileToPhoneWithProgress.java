package org.mortbay.fileop;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Saves the files of a multipart upload from the computer on the phone, keeping its progress in
 * the servlet context for ProcessServlet: "sdcardCompletedSize_" + task id holds a list with the
 * one UploadParam, "totalSize_" + task id the request's size and "task_id" the task. When
 * ProcessServlet sets "stop_" + task id to 1, the upload ends, its partial file is removed and the
 * flag becomes 2.
 */
public class PCFileToPhoneWithProgress {
	public static final int SUCCESS = 0;
	public static final int NOT_MULTIPART = 1;

	/** The folder that the last upload saved its files in. */
	public static String target_save_dir;

	/**
	 * Returns SUCCESS for a multipart upload request and fills param with its task id and the save
	 * folder defaultDir; NOT_MULTIPART otherwise.
	 */
	public static int checkParameter(HttpServletRequest request, UploadParam param, String defaultDir) {
		if (!ServletFileUpload.isMultipartContent(request)) {
			return NOT_MULTIPART;
		}
		param.taskId = request.getParameter("taskid");
		param.saveDir = defaultDir;
		return SUCCESS;
	}

	/**
	 * Saves each file part under param.saveDir and returns the saved paths, or null when the
	 * upload fails or is stopped.
	 */
	public static List<String> upload(HttpServletRequest request, final UploadParam param,
			ServletContext servletContext) {
		String taskId = param.taskId;
		target_save_dir = param.saveDir;
		File dir = new File(param.saveDir);
		dir.mkdirs();

		long total = request.getContentLengthLong();
		param.fileSize = String.valueOf(total);
		List<UploadParam> progress = new ArrayList<UploadParam>();
		progress.add(param);
		servletContext.setAttribute("sdcardCompletedSize_" + taskId, progress);
		servletContext.setAttribute("totalSize_" + taskId, Long.valueOf(total));
		servletContext.setAttribute("task_id", taskId);

		ServletFileUpload upload = new ServletFileUpload();
		upload.setHeaderEncoding("utf-8");
		upload.setProgressListener((bytesRead, contentLength, item) -> param.sCompletedSize = bytesRead);

		List<String> fileNames = new ArrayList<String>();
		File file = null;
		try {
			FileItemIterator items = upload.getItemIterator(request);
			while (items.hasNext()) {
				FileItemStream item = items.next();
				if (item.isFormField()) {
					continue;
				}
				// browsers may send the whole client path: keep the last name only
				String name = item.getName().substring(item.getName().replace('\\', '/').lastIndexOf('/') + 1);
				file = new File(dir, name);
				boolean stopped = false;
				// the part's stream stays open: closing it would wait for the rest of a stopped upload
				InputStream in = item.openStream();
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int len;
					while (!(stopped = Integer.valueOf(1).equals(servletContext.getAttribute("stop_" + taskId)))
							&& (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
				if (stopped) {
					Log.d("upload", "stopped, task " + taskId);
					file.delete();
					servletContext.setAttribute("stop_" + taskId, Integer.valueOf(2));
					return null;
				}
				fileNames.add(file.getAbsolutePath());
				file = null;
			}
			return fileNames;
		} catch (IOException | FileUploadException e) {
			Log.e("upload", "upload failed, task " + taskId + ", e=" + e);
			param.sError = Integer.valueOf(1);
			if (file != null) {
				file.delete();
			}
			return null;
		}
	}
}
