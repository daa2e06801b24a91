/*
 * Reports upload progress for a task and lets a client stop it, using servlet context attributes
 * keyed by the taskid parameter. stop=true sets the stop_ flag to 1 and answers 1. A stop flag of
 * 2 answers 1001 and clears the task. Otherwise the percent is computed from the single
 * UploadParam in the sdcardCompletedSize_ list, and the task's attributes are cleared once
 * completed equals total.
 */
package cn.quavilix.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {
	// Servlet version number
	private static final long	serialVersionUID	 = 1L;

	// +++++++++++++++++++++++++++++++++++++++++++++
	// Do HTTP POST
	// Desc: Retrieve upload process % related to this task ID
	// +++++++++++++++++++++++++++++++++++++++++++++
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Log.d("ProcessServlet", "----audio-------ProcessServlet.START---------------");
		PrintWriter writer = response.getWriter();

		response.setStatus(HttpServletResponse.SC_OK);

		String task_id = request.getParameter("taskid");
		ServletContext servletContext = this.getServletContext();
		String stopstr = null;
		long totalSize = 0;
		long completedSize = 0;
		Log.d("ProcessServlet", "task ID == " + task_id);
		// An empty or missing taskid answers -1 without touching any attribute.
		if (TextUtils.isEmpty(task_id)){
			writer.print("-1");
			return;
		}

		stopstr = request.getParameter("stop");
		// 停止上传
		if ((stopstr != null) && stopstr.equals("true")) {
			Integer stopFlag = Integer.valueOf(1);
			servletContext.setAttribute(("stop_" + task_id), stopFlag);
			Log.v("ProcessServlet", "Set Attribute " + ("stop_" + task_id) + ":" + stopFlag);
			writer.print("1");
			return;
		}

		Integer stopFlag = (Integer) servletContext.getAttribute("stop_" + task_id);
		// Only the value 2 triggers this branch; a flag of 1 falls through to the normal progress
		// report.
		if ((stopFlag != null) && (stopFlag == 2)) {
			writer.print("1001");
			clearTaskAttributes(servletContext, task_id);
			return;
		}

		List completedSizeList = null;

		// Only 1 file exists at a time
		// Using Attribute to pass context among Servlets
		completedSizeList = (List) servletContext.getAttribute("sdcardCompletedSize_" + task_id);

		if (completedSizeList!=null) {
			Log.d("ProcessServlet", "completedSizeList = " + completedSizeList.size());
			// Progress is read only when the list holds exactly one entry; any other size leaves
			// totalSize at 0, so 0 is reported.
			if (completedSizeList.size() == 1) {
				UploadParam task = (UploadParam) completedSizeList.get(0);
				completedSize = task.sCompletedSize.longValue();
				totalSize = Long.parseLong(task.fileSize);
			}
		}
		int rate = 0;
		if (totalSize != 0) {
			// The multiply is done in long before dividing. For example, 512 of 2048 bytes gives
			// 51200 / 2048 = 25.
			rate = (int) ((100L * completedSize) / totalSize);
		}

		writer.print(rate);

		Log.d("ProcessServlet", "JSON TO STRING = " + rate);

		if ((totalSize != 0L) && (totalSize == completedSize)){
			clearTaskAttributes(servletContext, task_id);
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++
	// Do HTTP GET
	// Desc: Same as POST
	// +++++++++++++++++++++++++++++++++++++++++++++
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	private static void clearTaskAttributes(ServletContext servletContext, String taskId) {
		servletContext.removeAttribute("stop_" + taskId);
		servletContext.removeAttribute(("totalSize_" + taskId));
		servletContext.removeAttribute(("sdcardCompletedSize_" + taskId));
		// The plain task_id key is removed whatever the task, unlike the three keys above.
		servletContext.removeAttribute("task_id");
	}
}
