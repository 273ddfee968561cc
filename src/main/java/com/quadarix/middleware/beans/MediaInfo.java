/*
 * Groups one parsed title's movie details, slice list and hot-point list, and toString serializes
 * all three to JSON. The root object holds curext and page, plus a HEAD object copied from the
 * header map. It also holds an urllist array with url, duration, bittype and bitrate for each
 * slice, and a points array with type, time and info for each hot point.
 */
package com.quadarix.middleware.beans;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * @Description: 媒体信息对象，包括电影信息、链接列表、热点列表
 */
public class MediaInfo
{
	private MovieInfo mInfo;
	private  ArrayList<UrlInfo> uInfos;
	private  ArrayList<HotPointInfo> hInfos;
	public ArrayList<HotPointInfo> gethInfos() {
		return hInfos;
	}
	public MovieInfo getmInfo() {
		return mInfo;
	}
	public  ArrayList<UrlInfo> getuInfos() {
		return uInfos;
	}
	public void sethInfos( ArrayList<HotPointInfo> hInfos) {
		this.hInfos = hInfos;
	}
	public void setmInfo(MovieInfo mInfo) {
		this.mInfo = mInfo;
	}
	public void setuInfos( ArrayList<UrlInfo> uInfos) {
		this.uInfos = uInfos;
	}
	@Override
	public String toString() {
		// mInfo, uInfos and hInfos must all be set, because a null one throws a
		// NullPointerException that this catch does not handle. Only a JSONException gives an
		// empty string.
		try {
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("curext", mInfo.getMediaType());
			jsonRoot.put("page", mInfo.getFromPage());
			JSONObject jsonHeader = new JSONObject();
			Map<String,String> head = mInfo.getHeader();
			Iterator<String> it =head.keySet().iterator();
			while(it.hasNext())
			{
				String key = it.next();
				jsonHeader.put(key,head.get(key));
			}
			jsonRoot.put("HEAD", jsonHeader);
			JSONArray joUrlList = new JSONArray();
			for ( UrlInfo u : uInfos) {
				JSONObject jo = new JSONObject();
				jo.put("url", u.getUrl());
				jo.put("duration", u.getDuration());
				jo.put("bittype", u.getBitType());
				jo.put("bitrate", u.getBitrate());
				joUrlList.put(jo);
			}
			jsonRoot.put("urllist", joUrlList);
			JSONArray joHList = new JSONArray();
			for ( HotPointInfo h : hInfos) {
				JSONObject jo = new JSONObject();
				jo.put("type", h.getType());
				jo.put("time", h.getTime());
				jo.put("info", h.getInfo());
				joHList.put(jo);
			}
			jsonRoot.put("points", joHList);
			return jsonRoot.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		 
	}
}
