/*
 * Writes the text that RingtonesList fetched to that day's cache file on a background thread;
 * later non-local requests for the same list read this file first, and a failed write is only
 * logged.
 */
package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class RingtonesListCacheWriter extends Thread {
  // copies made with the writer, before another request can change the servlet's fields
  private final String cacheFilePath;
  private final String jsonData;

  RingtonesListCacheWriter(RingtonesList ringtonesList) {
    this.cacheFilePath = ringtonesList.cacheFilePath;
    this.jsonData = ringtonesList.jsonData;
  }

  @Override
  public final void run() {
    try {
      // Parent folders are created if missing, and any existing cache file is overwritten.
      FileUtils.writeStringToFile(new File(cacheFilePath),
          jsonData);
      Log.d("audio", "FileCache——OK,dir_cache_file_name=" + cacheFilePath);
      Log.d("audio", "FileCache——OK,outJsonData=" + jsonData);
    } catch (IOException e2) {
      Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
          + cacheFilePath);
      Log.e("audio", "FileCache——Excepton,outJsonData=" + jsonData);
    }
  }
}
