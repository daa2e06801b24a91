/*
 * Builds the fixed category menu of the audio section as JSON of the form {"cata":[...]}, for GET
 * and POST alike. Ten RingtoneSummary entries with ids 0 to 9 are filled in order. Their counts
 * come from base-class counters, and their url fields carry the listtype and value query that
 * AudioList expects.
 */
package cn.quavilix.audio;

import android.util.Log;

import cn.quavilix.audio.json.RingtoneSummary;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 获取歌曲分类列表
 */
public class AudioDirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();

		Log.d("audio", "-----AudioDirList-------");

		// List order sets the order the client receives, and each id matches its position from 0
		// to 9.
		List<RingtoneSummary> list = new ArrayList<RingtoneSummary>();
		RingtoneSummary mata = new RingtoneSummary();
		// Entries whose url is -#-#- (ids 0 and 5) point at no AudioList query; id 0 also leaves
		// count and sdPt empty.
		mata.id = "" + 0;
		mata.title = "手机歌曲";
		mata.count = "";
		mata.url = "-#-#-";
		mata.sdPt = "";
		list.add(mata);

		RingtoneSummary mata1 = new RingtoneSummary();
		mata1.id = "" + 1;
		mata1.title = "最近三天";
		// countRecentMusic takes the number of days as a string, and the same number reappears in
		// the url value, e.g. 4 here and 4music there. AudioList strips the letters and uses 4 as
		// the day bound.
		mata1.count = "" + countRecentMusic("4");
		mata1.url = "listtype=music&value=4music";
		// sdPt is set only for the music entries; the ringtone entries leave it unset.
		mata1.sdPt = externalStoragePath + "/music";
		list.add(mata1);

		RingtoneSummary mata2 = new RingtoneSummary();
		mata2.id = "" + 2;
		mata2.title = "最近一周";
		mata2.count = "" + countRecentMusic("8");
		mata2.url = "listtype=music&value=8music";
		mata2.sdPt = externalStoragePath + "/music";
		list.add(mata2);

		RingtoneSummary mata3 = new RingtoneSummary();
		mata3.id = "" + 3;
		mata3.title = "最近一月";
		mata3.count = "" + countRecentMusic("31");
		mata3.url = "listtype=music&value=31music";
		mata3.sdPt = externalStoragePath + "/music";
		list.add(mata3);

		RingtoneSummary mata4 = new RingtoneSummary();
		mata4.id = "" + 4;
		mata4.title = "全部歌曲";
		mata4.count = "" + countMusic();
		// allmusic makes AudioList drop the date filter and keep only rows with IS_MUSIC = 1.
		mata4.url = "listtype=music&value=allmusic";
		mata4.sdPt = externalStoragePath + "/music";
		list.add(mata4);

		RingtoneSummary mata5 = new RingtoneSummary();
		mata5.id = "" + 5;
		mata5.title = "手机铃声";
		mata5.count = "" + countSystemSounds();
		mata5.url = "-#-#-";
		list.add(mata5);

		RingtoneSummary mata6 = new RingtoneSummary();
		mata6.id = "" + 6;
		mata6.title = "自定义铃声 ";
		mata6.count = "" + countExternalSystemSounds();
		mata6.url = "listtype=ringsdcard&value=ring";
		list.add(mata6);

		RingtoneSummary mata7 = new RingtoneSummary();
		mata7.id = "" + 7;
		mata7.title = "来电铃声";
		mata7.count = "" + countRingtones();
		mata7.url = "listtype=ringcall&value=call";
		list.add(mata7);

		RingtoneSummary mata8 = new RingtoneSummary();
		mata8.id = "" + 8;
		mata8.title = "通知铃声";
		mata8.count = "" + countNotifications();
		mata8.url = "listtype=ringsms&value=sms";
		list.add(mata8);

		RingtoneSummary mata9 = new RingtoneSummary();
		mata9.id = "" + 9;
		mata9.title = "闹钟铃声";
		mata9.count = "" + countAlarms();
		mata9.url = "listtype=ringalarm&value=alarm";
		list.add(mata9);

		// The list is wrapped by hand under the key cata rather than built as a JSON object.
		out.print("{\"cata\":" + JSONValue.toJSONString(list) + "}");
		out.flush();

	}

}
