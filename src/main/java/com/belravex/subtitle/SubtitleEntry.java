/*
 * Holder that the parsers fill through package-private setters and ExternalSubtitle reads; its
 * lookup treats start as inclusive and end as exclusive.
 */
package com.belravex.subtitle;

/** One subtitle line: shown from startTime to endTime (ms). */
class SubtitleEntry {
	private int index;
	private int startTime;
	private int endTime;
	private String text;

	void setIndex(int index) {
		this.index = index;
	}

	void setStartTime(int ms) {
		startTime = ms;
	}

	void setEndTime(int ms) {
		endTime = ms;
	}

	void setText(String text) {
		this.text = text;
	}

	int getStartTime() {
		return startTime;
	}

	int getEndTime() {
		return endTime;
	}

	String getText() {
		return text;
	}
}
