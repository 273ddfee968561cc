package com.belravex.subtitle;

/** An external subtitle track: its file path or URL (.ass, .ssa or .srt) and its delay in ms. */
public class SubtitleItem {
	public String url;
	public long delay;

	public SubtitleItem(String url, long delay) {
		this.url = url;
		this.delay = delay;
	}
}
