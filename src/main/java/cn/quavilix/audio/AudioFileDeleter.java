/*
 * Deletes each path in a comma-separated list on its own thread; a folder goes with its contents,
 * and a failed delete is only logged, so the remaining paths are still tried.
 */
package cn.quavilix.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AudioFileDeleter extends Thread {
  private String filePaths = "";

  public AudioFileDeleter(String filePaths) {
    this.filePaths = filePaths;
  }

  @Override
  public final void run() {
    // For "a.mp3,,b.mp3" the loop sees three names and skips the empty middle one.
    for (String oneFile : filePaths.split(",")) {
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
