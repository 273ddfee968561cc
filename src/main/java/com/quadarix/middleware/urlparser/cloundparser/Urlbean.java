/*
 * Holds one quality level of a video, with its bitrate, quality type, size, duration and a list of
 * Durlbean segments; CloundParser keeps only the first segment's URL for each quality.
 */
package com.quadarix.middleware.urlparser.cloundparser;

import java.util.ArrayList;

/**
 * 
 * 功能：按照清晰度区分的URL信息实体<br>
 * 描述：URL可能存在多段视频，每一类清晰度存在一个list存放多个Durlbean（单段URL）<br>
 * <p>基类：无
 * <p>补充：
 */
public class Urlbean {
	//视频码率
	private int bitrate;
	private int dulnum;
	//视频清晰度类型
	private  String bittype;
	//视频大小
	private int size;
	//视频时长
	private int duration;
	// 视频子段列表
	private ArrayList<Durlbean> durlbeanlist=new ArrayList<Durlbean>();
	
	/**
	 * Live list; CloundParser calls get(0) on it, so it must hold at least one segment when
	 * converted.
	 */
	public ArrayList<Durlbean> getDurlbeanlist() {
		return durlbeanlist;
	}
	public void setDurlbeanlist(ArrayList<Durlbean> durlbean) {
		this.durlbeanlist = durlbean;
	}
	/**
	 * Appends one segment to whichever list is current, including one set by setDurlbeanlist.
	 */
	public void addUrlbean(Durlbean durlbean) {
		this.durlbeanlist.add(durlbean);
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public int getDulnum() {
		return dulnum;
	}
	public void setDulnum(int dulnum) {
		this.dulnum = dulnum;
	}
	public String getBittype() {
		return bittype;
	}
	public void setBittype(String bittype) {
		this.bittype = bittype;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	

}
