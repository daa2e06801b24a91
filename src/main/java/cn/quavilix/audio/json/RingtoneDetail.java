/*
 * Holds one audio item's fields as strings and renders them by hand as a flat JSON object with
 * short keys; toString returns the same text. Each value is escaped with JSONObject.escape and
 * wrapped in quotes, so numeric fields such as size and duration come out as JSON strings. The mt
 * key carries only the subtype part of mimeType, not the whole type.
 */
package cn.quavilix.audio.json;

import android.util.Log;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * 音频详细信息<br>
 * 存储json格式样例{<br>
 * id:"" ,                   id<br>
 * tt:"",                    标题信息,<br>
 * ab:"",                    album名<br>
 * abid:"",                  album id<br>
 * at:"",                    artist<br>
 * atid:"",                  artist id <br>
 * sz:"",                    大小<br>
 * dur:"",                   audio长度<br>
 * mt:"",                    mime_type的子类型<br>
 * ic:"",                    icon图标<br>
 * url:""                    文件路径<br>  
 * 默认即为:-1
 * 
 */
public final class RingtoneDetail implements JSONAware {
  /**
   * Every field starts as "-1", the marker for an unknown value, so an instance with nothing set
   * still produces a complete object of "-1" values.
   */
  public RingtoneDetail() {
    id = "-1";

    title = "-1";
    album = "-1";
    albumId = "-1";
    artist = "-1";
    artistId = "-1";
    duration = "-1";
    size = "-1";
    mimeType = "-1";
    icon = "-1";
    url = "-1";
  }

  public String id;

  public String title;

  public String album;

  public String albumId;

  public String artist;

  public String artistId;

  public String size;

  public String duration;

  public String mimeType;

  public String icon;

  public String url;

  /**
   * Key order is fixed by the sequence of appends; the text starts with { and ends with }, so trim
   * has nothing to remove.
   */
  public String toJSONString() {
    StringBuffer jsonStringBuffer = new StringBuffer();
    jsonStringBuffer.append("{");
    jsonStringBuffer.append("\"id\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(id) + "\"");

    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"tt\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(title) + "\"");
    jsonStringBuffer.append(",");

    jsonStringBuffer.append("\"ab\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(album) + "\"");
    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"abid\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(albumId) + "\"");
    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"at\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(artist) + "\"");
    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"atid\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(artistId) + "\"");
    jsonStringBuffer.append(",");

    jsonStringBuffer.append("\"sz\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(size) + "\"");
    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"dur\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(duration) + "\"");
    jsonStringBuffer.append(",");

    jsonStringBuffer.append("\"mt\"");
    jsonStringBuffer.append(":");
    // Converted before escaping, so "audio/mpeg" is written as "mpeg".
    jsonStringBuffer
        .append("\"" + JSONObject.escape(extractSubtype(mimeType)) + "\"");
    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"ic\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(icon) + "\"");
    jsonStringBuffer.append(",");

    jsonStringBuffer.append("\"url\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(url) + "\"");

    jsonStringBuffer.append("}");

    return jsonStringBuffer.toString().trim();
  }

  /**
   * Returns the piece after the first slash, e.g. "audio/mpeg" gives "mpeg" and "a/b/c" gives "b".
   * A value without a second piece, such as the default "-1" or "audio/" (split drops the trailing
   * empty piece), throws ArrayIndexOutOfBoundsException. A null value throws NullPointerException.
   * Both are caught and yield the literal text "null".
   */
  private static String extractSubtype(String mimeType) {
    String subtype = "";
    try {
      subtype = mimeType.split("/")[1];
    } catch (Exception e2) {
      Log.e("images", "e=" + e2);
      subtype = "null";
    }
    return subtype;
  }

  @Override
  public String toString() {
    // Lets string concatenation and logging show the JSON text.
    return this.toJSONString();
  }

}
