/*
 * Holds a short listing entry as five strings and builds a flat JSON object from them by hand,
 * escaping and quoting each value; toString returns the same text.
 */
package cn.quavilix.audio.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * 简要信息 <br>
 * 输出字段: id, tt, num, url, sd_pt, 默认均为 "-1"
 * 
 */
public final class RingtoneSummary implements JSONAware {
  /**
   * Unset fields keep "-1", so a bare instance serializes as five "-1" values.
   */
  public RingtoneSummary() {
    id = "-1";
    title = "-1";
    count = "-1";
    url = "-1";
    sdPt = "-1";
  }

  public String id;

  public String title;

  public String count;

  public String url;

  public String sdPt;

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

    // count is written as a quoted string under num, e.g. "12" rather than 12.
    jsonStringBuffer.append("\"num\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(count) + "\"");

    jsonStringBuffer.append(",");
    jsonStringBuffer.append("\"url\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(url) + "\"");

    jsonStringBuffer.append(",");
    // The JSON key is sd_pt while the field is sdPt; readers of the output must use sd_pt.
    jsonStringBuffer.append("\"sd_pt\"");
    jsonStringBuffer.append(":");
    jsonStringBuffer.append("\"" + JSONObject.escape(sdPt) + "\"");
    jsonStringBuffer.append("}");

    return jsonStringBuffer.toString().trim();
  }

  @Override
  public String toString() {
    return this.toJSONString();
  }
}
