package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class MusicListCacheWriter extends Thread {
  private MusicList musicList;

  MusicListCacheWriter(MusicList audioList) {
    this.musicList = audioList;
  }

  @Override
  public final void run() {
    try {
      FileUtils.writeStringToFile(new File(musicList.cachePath),
          musicList.jsonContent);
      Log.d("audio",
          "FileCache——OK,dir_cache_file_name=" + musicList.cachePath);
      Log.d("audio", "FileCache——OK,outJsonData=" + musicList.jsonContent);
    } catch (IOException e2) {
      Log.e("audio", "FileCache——Excepton,dir_cache_file_name="
          + musicList.cachePath);
      Log.e("audio", "FileCache——Excepton,outJsonData="
          + musicList.jsonContent);
    }
  }
}
