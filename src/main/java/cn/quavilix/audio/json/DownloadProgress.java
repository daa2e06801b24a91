package cn.quavilix.audio.json;

/**
 * 下载进度<br>
 * AudioFileUpload 以 "download_percent_" + taskId 存入 servlet context, DownLoadProcessServlet 读取
 */
public final class DownloadProgress {
  /** 任务ID */
  public String taskId;

  /** 已下载的百分比 0-100, 由下载线程更新 */
  public volatile int percent;
}
