package org.mortbay.fileop;

/**
 * One upload's state. PCFileToPhoneWithProgress fills it and keeps it in the servlet context,
 * where ProcessServlet reads the progress.
 */
public class UploadParam {
	/** Bytes of the request received so far. */
	public volatile Long sCompletedSize = Long.valueOf(0);

	/** Total bytes of the request, as text. */
	public volatile String fileSize = "0";

	/** 0, or 1 after a failed upload. */
	public volatile Integer sError = Integer.valueOf(0);

	/** The task id from the request's taskid parameter. */
	public String taskId;

	/** The folder that the files are saved in. */
	public String saveDir;
}
