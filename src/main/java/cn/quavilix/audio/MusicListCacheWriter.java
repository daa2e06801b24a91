/*
 * Writes a JSON string from a MusicList to its cache file on a separate thread; any IOException is
 * logged in run and never reaches the thread that started the writer.
 */
package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class MusicListCacheWriter extends Thread {
  // copies made with the writer, before another request can change the servlet's fields
  private final String cachePath;
  private final String jsonContent;

  MusicListCacheWriter(MusicList musicList) {
    this.cachePath = musicList.cachePath;
    this.jsonContent = musicList.jsonContent;
  }

  @Override
  public final void run() {
    try {
      // Missing parent folders are created and an existing file is replaced.
      FileUtils.writeStringToFile(new File(cachePath),
          jsonContent);
      Log.d("audio",
          "FileCache——OK,dir_cache_file_name=" + cachePath);
      Log.d("audio", "FileCache——OK,outJsonData=" + jsonContent);
    } catch (IOException e2) {
      Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
          + cachePath);
      Log.e("audio", "FileCache——Excepton,outJsonData="
          + jsonContent);
    }
  }
}
