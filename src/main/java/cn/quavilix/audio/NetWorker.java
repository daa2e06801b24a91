/*
 * Downloads a URL's text with HttpURLConnection and returns it as one string, with lines joined
 * and blank lines dropped. An empty address, a malformed URL, or any I/O error while opening or
 * reading gives the string "-1", which RingtonesList compares against.
 */
package cn.quavilix.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public final class NetWorker {
  /**
   * 获取网页的具体内容..
   * 
   * @param url 网页地址
   * @return 去掉空行后拼接的内容,地址为空或出错时返回 "-1"
   */
  public static String fetchText(String url) {
    if (TextUtils.isEmpty(url)) {
      return "-1";
    }
    URL myUrl = null;
    try {
      myUrl = new URL(url);
    } catch (MalformedURLException e) {
      Log.e("NetWorker", "MalformedURLException=" + e);
      return "-1";
    }
    Log.d("NetWorker", "url=" + myUrl);
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) myUrl.openConnection();
    } catch (IOException e) {
      Log.e("NetWorker", "IOException=" + e);
      return "-1";
    }
    StringBuffer sb = new StringBuffer();
    InputStream is = null;
    try {
      is = conn.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line = "";
      // Line breaks are lost: "a\n\nb" comes back as "ab".
      while ((line = br.readLine()) != null) {
        if (line.length() == 0) {
          continue;
        }
        sb.append(line);
      }
      return sb.toString();
    } catch (IOException e) {
      Log.e("NetWorker", "conn.IOException=" + e);
      return "-1";
    } finally {
      // Runs on every exit from the read, including the return inside try, so the stream and the
      // connection are released after an error as well.
      IOUtils.closeQuietly(is);
      conn.disconnect();
    }
  }
}
