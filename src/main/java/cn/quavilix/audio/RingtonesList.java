package cn.quavilix.audio;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 铃音列表 <br>
 * 本机请求读取本地json,其它请求先读当天缓存,没有则从网络获取并缓存
 */
public class RingtonesList extends BaseServlet {

  private static final long serialVersionUID = 1L;

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws IOException {
    doPost(req, res);
  }

  /**
   * Today's cache path and the fetched text for the request in progress; doPost sets both before
   * starting the writer.
   */
  String cacheFilePath = "";

  String jsonData = "";

  @Override
  public synchronized void doPost(HttpServletRequest req, HttpServletResponse res)
      throws IOException {
    res.setCharacterEncoding("utf-8");
    res.setContentType("application/json;charset=utf-8");
    res.setStatus(HttpServletResponse.SC_OK);
    final PrintWriter out = res.getWriter();
    Log.d("audio", "-------RingtonesList----------");
    String mm = req.getParameter("mm");
    String requestURL = req.getRequestURL().toString();
    String filePath = Environment.getExternalStorageDirectory()
        .getAbsolutePath();
    File ringDir = new File(filePath + "/mediabox/resourcering");
    if (requestURL.contains("127.0.0.1")) {
      Log.d("audio", "from pc -- 127.0.0.1 ");
      File localJsonFile = new File(filePath
          + "/mediabox/resourcering/adm_ring_" + mm + ".json");
      // Canonical paths catch an mm such as "/../../x", which resolves to mediabox/x.json outside
      // the ring folder; doPost then throws instead of answering.
      if (!isInsideFolder(ringDir, localJsonFile)) {
        throw new IOException("invalid ring list name: " + mm);
      }
      String localJsonData = FileUtils
          .readFileToString(localJsonFile);
      Log.d("audio", "jsonlocaldata=" + localJsonData);
      out.print(localJsonData);
      out.flush();
    } else {
      // Dating the file name makes each cache last one day, so the first request on a new day
      // misses and goes to the network.
      String today = new SimpleDateFormat("yyyy_MM_dd")
          .format(new Date(System.currentTimeMillis()));
      String dailyCachePath = Environment.getExternalStorageDirectory()
          .getAbsolutePath()
          + "/mediabox/resourcering/adm_ring_"
          + today + "-" + mm + ".json";
      if (!isInsideFolder(ringDir, new File(dailyCachePath))) {
        throw new IOException("invalid ring list name: " + mm);
      }
      cacheFilePath = dailyCachePath;

      String jsoncachedata = null;
      try {
        jsoncachedata = FileUtils.readFileToString(new File(cacheFilePath));
        // Content of five characters or fewer counts as a miss; a missing file throws and also
        // falls through to the fetch.
        if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5) {
          Log.d("audio", "jsoncachedata=" + jsoncachedata);
          out.print(jsoncachedata);
          out.flush();
          return;
        }
      } catch (IOException e1) {
        Log.e("audio", "jsoncachedata(" + cacheFilePath
            + ") is null,pls go on to visit the web_out_api");
      }

      String catalogueUrl = "http://www.ringsource.example/ring/" + mm + ".txt";
      Log.d("audio", "catalogueUrl=" + catalogueUrl);
      jsonData = NetWorker.fetchText(catalogueUrl);
      Log.d("audio", "outJsonData=" + jsonData);
      // On failure a fixed fallback text is sent but not cached, so the next request tries the
      // network again.
      if ("-1".equalsIgnoreCase(jsonData)) {
        Log.e("audio", "outJsonData=" + jsonData);
        jsonData = "[默认的分类json]";
        Log.d("audio", "outJsonData=" + jsonData);
        out.print(jsonData);
        out.flush();
      } else {
        Log.d("audio", "outJsonData=" + jsonData);
        out.print(jsonData);
        out.flush();
        // The writer copies both fields in its constructor, which runs here while this call still
        // holds the lock.
        new RingtonesListCacheWriter(this).start();
      }
    }
  }

  /**
   * The trailing separator keeps a sibling folder such as resourcering2 from passing as inside.
   */
  private static boolean isInsideFolder(File folder, File file)
      throws IOException {
    String folderPath = folder.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(folderPath);
  }

}
