package com.belravex.videoparser.model;

/** A skip point of a video: type "head" (end of the opening) or "tail" (start of the ending), in seconds. */
public class TimePoint {
	public String type;
	public long time;

	public TimePoint(String type, long time) {
		this.type = type;
		this.time = time;
	}
}
