/*
 * Holds one parsed cloud reply: the page, stream mode, extension, the quality-specific Urlbean
 * lists, points of interest and playback headers. CloundParser.Parser reads curext, urllist and
 * points from it to build MediaInfo.
 */
package com.quadarix.middleware.urlparser.cloundparser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 功能：解析后的URL信息实体<br>
 * 描述：包含解析后的URL信息，包括清晰度URL多段URL<br>
 * <p>基类：无
 * <p>补充：
 */
public class UrlJsonInfo {
// 视频的页面URL	
	private  String page;
	// 视频创建时间
	private long createTime; 
	// 流类型	
	private int streamMode;
	//解析失败级别
	public int parseResultcode;
	//解析是否失败
	public boolean parseScucess=true;

	// 该视频的扩展名
	private  String curext;
	// 视频子段列表
	private  ArrayList<Urlbean> urllist=new ArrayList<Urlbean>();
	//兴趣点列表
	private ArrayList<Points> points=new ArrayList<Points>();
	//视频播放是需要的head
	private HashMap<String, String> heads=new HashMap<String, String>();

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStreamMode() {
		return streamMode;
	}

	public void setStreamMode(int streamMode) {
		this.streamMode = streamMode;
	}

	public String getCurext() {
		return curext;
	}

	public void setCurext(String curext) {
		this.curext = curext;
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change this object.
	 */
	public ArrayList<Urlbean> getUrllist() {
		return urllist;
	}

	/**
	 * Replaces the list, and later AddUrllist calls append to the list passed here.
	 */
	public void setUrllist(ArrayList<Urlbean> urllist) {
		this.urllist = urllist;
	}

	public void AddUrllist(Urlbean urllist) {
		this.urllist.add(urllist);
	}

	

	public ArrayList<Points> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Points> points) {
		this.points = points;
	}

	/**
	 * Returns the live header map that addHead writes to.
	 */
	public HashMap<String, String> getHeads() {
		return heads;
	}


	/**
	 * A repeated key overwrites the earlier value.
	 */
	public void addHead(String key,String value) {
			  heads.put(key, value);
	}
	public void addPoint(Points point) {
		points.add(point);
}


	public int getParseResultcode() {
		return parseResultcode;
	}

	public void setParseResultcode(int parseResultcode) {
		this.parseResultcode = parseResultcode;
	}

	/**
	 * True until it is set otherwise, since parseScucess starts as true, while parseResultcode
	 * starts at 0.
	 */
	public  boolean isParseScucess() {
		return parseScucess;
	}

	public  void setParseScucess(boolean parseScucess) {
		this.parseScucess = parseScucess;
	}
	

}
