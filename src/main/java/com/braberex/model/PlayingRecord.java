/*
 * Identifies a played channel by group tag and code, along with its id and lastTime.
 */
package com.braberex.model;

import android.text.TextUtils;

public class PlayingRecord {
	public int tagId = -1;
	public String channelCode = "";
	public int channelId = -1;
	public int lastTime;

	public PlayingRecord() {
	}

	public PlayingRecord(int tagId, String code, int id) {
		this.tagId = tagId;
		this.channelCode = code;
		this.channelId = id;
	}

	/**
	 * A record needs a tag other than -1 and a non-empty code; the id is not checked.
	 */
	public boolean isValid() {
		return tagId != -1 && !TextUtils.isEmpty(channelCode);
	}

	/**
	 * channelId is left out of the JSON text.
	 */
	public String toJson() {
		return String.format(
				"{\"code\":\"%s\",\"tagID\":%s,\"lastTime\":%s}",
				channelCode, tagId, lastTime);
	}

	@Override
	public String toString() {
		return String.format("PlayingRecordID is :: tagId: %s ; chid: %s",
				tagId, channelCode);
	}
}
