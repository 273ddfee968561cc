package com.belravex.player.core;

/** One item of a MediaList: its URL and its duration in seconds. */
public class MediaItem {
	public String url;
	public int duration;
}
