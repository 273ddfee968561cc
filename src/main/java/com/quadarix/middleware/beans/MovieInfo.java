/*
 * Holds a media type, the page it came from, and header pairs. addHeader overwrites a repeated
 * key, and getHeader returns the map itself, not a copy.
 */
package com.quadarix.middleware.beans;

import java.util.HashMap;
import java.util.Map;

/**   
 * @Description: 电影信息对象
 */
public class MovieInfo
{
	String mediaType;
	String fromPage;
	Map<String, String> header = new HashMap<String, String>();

	public void addHeader(String k, String v)
	{
		header.put(k, v);
	}

	public String getFromPage()
	{
		return fromPage;
	}

	public Map<String, String> getHeader()
	{
		return header;
	}

	public String getMediaType()
	{
		return mediaType;
	}

	public void setFromPage(String fromPage)
	{
		this.fromPage = fromPage;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}

}
