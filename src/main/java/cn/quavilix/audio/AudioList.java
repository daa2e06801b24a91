/*
 * Answers the client's track list queries with JSON of the form {"mata":[...]}, for GET and POST
 * alike. listtype picks the source: a title search, music filtered by age, or one of four ringtone
 * groups. A base-class helper fills each source into the same list. The st parameter pages results
 * 16 at a time, newest id first.
 */
package cn.quavilix.audio;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 获取歌曲列表
 */
public class AudioList extends BaseServlet {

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

		Log.d("audio", "-----AudioList-------");
		// ringsdcard:手机外置铃声目录
		// ringcall:来电铃声
		// ringsms:短信
		// ringalarm:闹铃
		// music：音乐
		String listtype = req.getParameter("listtype");
		// ring:外置铃声目录 call:来电铃声 sms:短信 alarm:闹铃
		// 4music:最近3天音乐 31music:最近一月 8music:最近一周 allmusic:全部音乐音乐
		String valuetype = req.getParameter("value");
		String st = req.getParameter("st");
		// A missing page number means the first page; a non-numeric one makes parseInt throw.
		st = TextUtils.isEmpty(st) ? "0" : st;
		// The limit clause rides on the sort-order string, e.g. st=2 gives _id desc limit 32,16,
		// which is rows 33 to 48.
		String orderBy = MediaStore.Audio.Media._ID + " " + "desc" + " "
				+ "limit " + Integer.parseInt(st) * 16 + ",16";

		Log.d("audio", "listtype=" + listtype + ",value=" + valuetype + "orderBy="
				+ orderBy);

		if (TextUtils.isEmpty(listtype)) {
			// Without a listtype the reply is an empty list.
			out.print("{\"mata\":[]}");
		} else if ("search".equalsIgnoreCase(listtype)) {
			// The search passes no sort order, so its results are neither paged nor ordered by id.
			// String.valueOf turns a missing value into the text null.
			ArrayList list = new ArrayList();
			// quotes are doubled so the search text stays inside the literal
			queryMusicList(list, MediaStore.Audio.Media.TITLE + " like '%"
					+ String.valueOf(valuetype).replace("'", "''") + "%'", null);
			out.print("{\"mata\":" + JSONValue.toJSONString(list) + "}");
			out.flush();
		} else {
			ArrayList list = new ArrayList();
			if ("music".equalsIgnoreCase(listtype)) {
				String where = MediaStore.Audio.Media.IS_MUSIC + "= 1 ";
				// The age filter compares whole days between today and the local date the file was
				// added. valuetype keeps only its digits, e.g. 8music gives < 8.
				if (!"allmusic".equalsIgnoreCase(valuetype)) {
					where = MediaStore.Audio.Media.IS_MUSIC
							+ "= 1 and (julianday(date('now'))-julianday(datetime("
							+ MediaStore.Audio.Media.DATE_ADDED
							+ ",'unixepoch','localtime')))"
							+ "<"
							+ valuetype.replace("music", "").replaceAll("[^0-9]", "");
				}

				Log.d("audio", "selection is=" + where);

				queryMusicList(list, where, orderBy);
			}

			// These checks are independent, but listtype can equal only one of them, so at most
			// one group is added.
			if ("ringcall".equalsIgnoreCase(listtype)) {
				addRingtones(list, orderBy);
			}

			if ("ringsms".equalsIgnoreCase(listtype)) {
				addNotifications(list, orderBy);
			}

			if ("ringalarm".equalsIgnoreCase(listtype)) {
				addAlarms(list, orderBy);
			}

			if ("ringsdcard".equalsIgnoreCase(listtype)) {
				addExternalSystemSounds(list, orderBy);
			}

			out.print("{\"mata\":" + JSONValue.toJSONString(list) + "}");
			out.flush();

		}

	}

}
