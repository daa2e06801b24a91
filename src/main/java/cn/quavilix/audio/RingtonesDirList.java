/*
 * Serves the ringtone category list as JSON from the resourcering folder, following the same flow
 * as the music directory list. Loopback requests read a fixed local file. Other requests use a
 * cache file named for the current day when it holds more than five characters, and otherwise
 * fetch the remote catalogue through NetWorker. A successful fetch is sent to the client and then
 * passed, with this servlet, to RingtonesDirListCacheWriter. A failed fetch, signalled by "-1",
 * sends a placeholder and writes no cache.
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
 * 铃声目录
 */
public class RingtonesDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are instance fields, not locals. One servlet instance serves every request, so they
	 * hold whatever the last request wrote; doPost is synchronized so that one request at a time
	 * uses them, and each cache writer takes its own copies.
	 */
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
		Log.d("audio", "-------RintonesDirList----------");
		//读取当天缓存的JSON文件，没有则访问远程接口

		String requestURL = request.getRequestURL().toString();
		//当时是本地服务访问，不写缓存
		String jsonlocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcering/adm_ring.json";
		// The loopback branch reads adm_ring.json directly and never uses the dated cache; a
		// missing file throws IOException out of doPost.
		if(requestURL.contains("127.0.0.1")){
				Log.d("audio", "from pc -- 127.0.0.1 ");
				String jsonlocaldata = FileUtils.readFileToString(new File(jsonlocalPath));
				Log.d("audio", "jsonlocaldata="+jsonlocaldata);
				writer.print(jsonlocaldata);
				writer.flush();
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
			String today = format.format(new Date(System.currentTimeMillis()));
			// A new day changes this name, so the previous day's cache is no longer read.
			cachePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcering/adm_ring_"+today+".json";

			String jsoncachedata = null;
			try{
				jsoncachedata = FileUtils.readFileToString(new File(cachePath));
				// Content of five characters or fewer is treated like a missing file.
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
					String catalogueUrl = "http://www.audio-catalog.example/ring/dir2.txt";
					Log.d("audio", "catalogueUrl="+catalogueUrl);
					jsonContent = NetWorker.fetchText(catalogueUrl);
					Log.d("audio", "outJsonData="+jsonContent);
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
						// Created only on a successful fetch, after the response has been written
						// and flushed.
						new RingtonesDirListCacheWriter(this).start();
					}
		}		
		}
	}
