/*
 * Makes a stored audio file the system ringtone, notification sound or alarm sound, for GET and
 * POST alike. The media row is addressed by the content URI for the storage area of data, plus
 * ringid. setRingtone writes the default and the matching system setting and prints 1 or -1.
 * Afterwards, the row's matching IS_ flag is set to true.
 */
package cn.quavilix.audio;

import android.content.ContentUris;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置歌曲为铃声
 */
public class AudioRingSet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();

		String filepath = req.getParameter("data");
		String ringtype = req.getParameter("ringtype");
		String ringId = req.getParameter("ringid");

        Log.d("audio", "ringset filepath=" + filepath + ",ringtype=" + ringtype
                + ",铃声ID=" + ringId);

		// Rejects the request when ringtype is missing or when both data and ringid are missing;
		// the branch below still needs all three.
		if ((TextUtils.isEmpty(filepath) && TextUtils.isEmpty(ringId))
				|| TextUtils.isEmpty(ringtype)) {
			Log.d("audio", "arguments is null!");
			out.print("-1");
			return;
		}
		
		if(!TextUtils.isEmpty(filepath)&&!TextUtils.isEmpty(ringId)&&!TextUtils.isEmpty(ringtype))
		{
			ContentValues values = new ContentValues();
			// getContentUriForPath picks the internal or external audio table from the path, and
			// ringid is appended as the row id, e.g. 42 gives .../media/42. A non-numeric ringid
			// makes parseLong throw.
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media
					.getContentUriForPath(filepath), Long.parseLong(ringId));
	
			// Only one of the three type checks can match, so at most one reply is printed and at
			// most one flag is put.
			if ("ringtone".equalsIgnoreCase(ringtype)) {
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				setRingtone(uri, RingtoneManager.TYPE_RINGTONE,
						Settings.System.RINGTONE, out);
			}
	
			if ("notification".equalsIgnoreCase(ringtype)) {
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				setRingtone(uri, RingtoneManager.TYPE_NOTIFICATION,
						Settings.System.NOTIFICATION_SOUND, out);
			}
	
			if ("alarm".equalsIgnoreCase(ringtype)) {
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				setRingtone(uri, RingtoneManager.TYPE_ALARM,
						Settings.System.ALARM_ALERT, out);
			}
			
			// An unknown ringtype leaves values empty, so the reply is -1 and the row is left
			// untouched.
			if (values.size() == 0) {
				out.print("-1");
				return;
			}
			// The flag update runs after the setting is written, whether or not that write
			// succeeded.
			contentResolver.update(uri, values, null, null);
		} else {
			out.print("-1");
		}
	}

	/**
	 * Sets the default sound for the given type through RingtoneManager, then also stores the URI
	 * string directly in the system setting. Only the result of this second write decides the
	 * reply.
	 */
	private void setRingtone(Uri uri, int ringtoneType, String typeSetting,
			PrintWriter out) {
		RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri);
		boolean flag = Settings.System.putString(contentResolver, typeSetting,
				uri.toString());
		if (flag) {
			Log.d("audio", "设置铃声成功！");
			out.print("1");
		} else {
			Log.d("audio", "设置铃声失败！");
			out.print("-1");
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
