package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class MusicDirListCacheWriter extends Thread {
  private MusicDirList musicDirList;

  MusicDirListCacheWriter(MusicDirList audioDirList) {
    this.musicDirList = audioDirList;
  }

  @Override
  public final void run() {
    try {
      FileUtils.writeStringToFile(new File(musicDirList.cachePath),
          musicDirList.jsonContent);
      Log.d("audio",
          "FileCache——OK,dir_cache_file_name=" + musicDirList.cachePath);
      Log.d("audio", "FileCache——OK,outJsonData=" + musicDirList.jsonContent);
    } catch (IOException e2) {
      Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
          + musicDirList.cachePath);
      Log.e("audio", "FileCache——Excepton,outJsonData="
          + musicDirList.jsonContent);
    }
  }
}
