/*
 * Serves one music category's track list as JSON, chosen by the mm request parameter. That value
 * goes into the local file name, the dated cache file name and the remote catalogue path. Both
 * file paths must resolve inside the resourcemusic folder, or the request ends with 400. Loopback
 * requests read the local file. Others use the day's cache, or else a remote fetch whose
 * successful result is passed to MusicListCacheWriter.
 */
package cn.quavilix.audio;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 音乐列表
 */
public class MusicList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	String cachePath="";
	String jsonContent = "";
	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request,response);
	}
	
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = response.getWriter();
		Log.d("audio", "-------MusicList----------");
		//读取当天缓存的JSON文件，没有则访问远程接口
		//获取分类类型
		String pCode = request.getParameter("mm");
		String requestURL = request.getRequestURL().toString();
		//当时是本地服务访问，不写缓存
		File resourceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcemusic");
		String jsonlocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcemusic/adm_music_"+pCode+".json";
		// For example, mm="/../../x" gives adm_music_/../../x.json, which climbs back to
		// resourcemusic and then to its parent. Its canonical path leaves the folder, so it is
		// rejected.
		if(!isInsideDir(resourceDir, jsonlocalPath)){
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if(requestURL.contains("127.0.0.1")){
				Log.d("audio", "from pc -- 127.0.0.1 ");
				String jsonlocaldata = FileUtils.readFileToString(new File(jsonlocalPath));
				Log.d("audio", "jsonlocaldata="+jsonlocaldata);
				writer.print(jsonlocaldata);
				writer.flush();
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
			String today = format.format(new Date(System.currentTimeMillis()));
			String requestedCachePath = (Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcemusic/adm_music_"+today+"-"+pCode+".json");
			if(!isInsideDir(resourceDir, requestedCachePath)){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// Assigned only after the check passes, so a rejected request leaves the previous
			// value in the field.
			cachePath = requestedCachePath;
			String jsoncachedata = null;
			try{
				jsoncachedata = FileUtils.readFileToString(new File(cachePath));
				// As in the other list servlets, five characters or fewer counts as no cache.
				if(!TextUtils.isEmpty(jsoncachedata)&&jsoncachedata.length()>5){
					Log.d("audio", "jsoncachedata="+jsoncachedata);
					writer.print(jsoncachedata);
					writer.flush();
					return;
				}
			}catch(IOException e){
				Log.e("audio", "jsoncachedata("+cachePath+") is null,pls go on to visit the web_out_api");
			}
			//缓存文件不存在、为空或过短时，访问远程接口
					String catalogueUrl = "http://www.audio-catalog.example/music/"+pCode+".txt";
					Log.d("audio", "catalogueUrl="+catalogueUrl);
					jsonContent = NetWorker.fetchText(catalogueUrl);
					Log.d("audio", "outJsonData="+jsonContent);
					// "-1" marks a failed fetch; the placeholder is sent and nothing is cached.
					if("-1".equalsIgnoreCase(jsonContent)){
						Log.e("audio", "outJsonData="+jsonContent);
						// 远程服务访问失败的标志
						jsonContent="[默认的分类json]";
						Log.d("audio", "outJsonData="+jsonContent);
						writer.print(jsonContent);
						writer.flush();
					}else{
						Log.d("audio", "outJsonData="+jsonContent);
						writer.print(jsonContent);
						writer.flush();
						new MusicListCacheWriter(this).start();
					}
		}		
		}

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links. The separator appended
	 * to the base means neither the folder itself nor a sibling such as resourcemusic2 passes.
	 * getCanonicalPath may throw IOException, which propagates out of doPost.
	 */
	private static boolean isInsideDir(File dir, String path) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}
	}
