package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AudioFileDeleter extends Thread {
  private String filePaths = "";

  public AudioFileDeleter(AudioRemove audioRemove, String mm) {
    this.filePaths = mm;
  }

  @Override
  public final void run() {
    String[] splitmm = filePaths.split(",");
    for (String oneFile : splitmm) {
      // an empty name is the working folder, which forceDelete would empty
      if (oneFile.length() == 0) {
        continue;
      }
      try {
        FileUtils.forceDelete(new File(oneFile));
        Log.d("audio", "-------------forceDeleteOneFile audio= " + oneFile);
      } catch (IOException e) {
        Log.e("audio", "EX-------------forceDeleteOneFile audio= " + oneFile
            + ",e=" + e);
      }
    }
  }
}
