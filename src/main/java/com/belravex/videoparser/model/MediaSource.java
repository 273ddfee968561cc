package com.belravex.videoparser.model;

/** One playable address of a definition group. */
public class MediaSource {
	public String url;

	public MediaSource(String url) {
		this.url = url;
	}
}
