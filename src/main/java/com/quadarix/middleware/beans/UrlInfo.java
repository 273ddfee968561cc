/*
 * Describes one slice of a title, with its URL, duration, bitrate and bit type. MediaInfo.toString
 * writes these into each urllist entry. The setters store values without checks.
 */
package com.quadarix.middleware.beans;

/**   
 * @Description: 切片对象，电影可能会有多片
 */
public class UrlInfo
{
	String url;
	/**
	 * 时长
	 */
	int duration;
	int bitrate;
	String bitType;

	public String getBitType()
	{
		return bitType;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public int getDuration()
	{
		return duration;
	}

	public String getUrl()
	{
		return url;
	}

	public void setBitType(String bitType)
	{
		this.bitType = bitType;
	}

	public void setBitrate(int bitrate)
	{
		this.bitrate = bitrate;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

}
