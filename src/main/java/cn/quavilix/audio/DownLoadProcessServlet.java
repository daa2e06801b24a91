/*
 * Reports a music download's progress. It looks up a DownloadProgress stored in the servlet
 * context under "download_percent_" plus the taskid parameter and writes its percent as plain
 * text, or -1 when no matching entry exists. GET is handled the same as POST.
 */
package cn.quavilix.audio;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.audio.json.DownloadProgress;

/**
 * 音乐下载进度
 */
public class DownLoadProcessServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;

	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = response.getWriter();
		int percent;
		//获取任务ID
		String task_id = request.getParameter("taskid");
		DownloadProgress p = (DownloadProgress)(getServletContext().getAttribute("download_percent_"+task_id));
		if(p!=null&&task_id.equals(p.taskId)){
			Log.d("download_process", "download music percent="+p.percent);
			percent = p.percent;
			writer.print(percent);
			writer.flush();
			writer.close();
			//下载完成后直接释放
			if(percent==100){
				// The entry is removed once it reports 100, so a later poll for the same task gets
				// -1.
				getServletContext().removeAttribute("download_percent_"+task_id);
			}
		}else{
			writer.print("-1");
			Log.d("download_process", "percent is null");
			writer.close();
		}
	}
	/**
	 * 获取下载进度
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request,response);
	}
}
