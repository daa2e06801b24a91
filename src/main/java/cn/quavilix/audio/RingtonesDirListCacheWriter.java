package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class RingtonesDirListCacheWriter extends Thread {
  private RingtonesDirList ringtonesDirList;

  RingtonesDirListCacheWriter(RingtonesDirList ringtonesDirList) {
    this.ringtonesDirList = ringtonesDirList;
  }

  @Override
  public final void run() {
    try {
      FileUtils.writeStringToFile(new File(ringtonesDirList.cachePath),
          ringtonesDirList.jsonContent);
      Log.d("audio",
          "FileCache——OK,dir_cache_file_name=" + ringtonesDirList.cachePath);
      Log.d("audio", "FileCache——OK,outJsonData=" + ringtonesDirList.jsonContent);
    } catch (IOException e2) {
      Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
          + ringtonesDirList.cachePath);
      Log.e("audio", "FileCache——Excepton,outJsonData="
          + ringtonesDirList.jsonContent);
    }
  }
}
