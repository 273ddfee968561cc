/*
 * Wraps one SharedPreferences file in a process-wide singleton and exposes typed getters and
 * setters for player settings, the user id, background image URLs and the last played channel.
 * Setters that use apply write asynchronously, and those that use commit write before returning.
 * Getters return fixed defaults when a key was never written.
 */
package com.braberex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.braberex.model.PlayingRecord;

public class LivePrefs {
	private static LivePrefs instance;
	Context context;
	SharedPreferences prefs;

	private LivePrefs(Context ct) {
		// Mode 0 is Context.MODE_PRIVATE. The context passed on first creation is kept for the
		// singleton's lifetime.
		this.prefs = ct.getSharedPreferences("LivePrefsFile", 0);
		this.context = ct;
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized LivePrefs getInstance(Context context) {
		if (instance == null) {
			instance = new LivePrefs(context);
		}
		return instance;
	}

	public int getUserUploadTime() {
		return this.prefs.getInt("UserUploadTime", 0);
	}

	public void setUserUploadTime(int upload) {
		this.prefs.edit().putInt("UserUploadTime", upload).apply();
	}

	/**
	 * Writes tag id, channel code and channel id in a single commit, so getPlayRecord reads back
	 * all three from the same save.
	 */
	public void savePlayingRecord(PlayingRecord record) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("playTagId", record.tagId);
		editor.putString("playChCode", record.channelCode);
		editor.putInt("playSrcId", record.channelId);
		editor.commit();
	}

	public void setUserId(String userId) {
		this.prefs.edit().putString("EagleUserId", userId).commit();
	}

	/**
	 * Reads the key that setPushPlayScale writes. It returns 1 when that key is absent or holds no
	 * value.
	 */
	public int getPlayScale() {
		if (this.prefs.contains("push_video_playscale")) {
			return this.prefs.getInt("push_video_playscale", 1);
		} else {
			return 1;
		}
	}

	public void setPlayScale(int status) {
		this.prefs.edit().putInt("playscale", status).commit();
	}

	public void setLoadingBg(String url) {
		if (this.prefs != null) {
			this.prefs.edit().putString("loadingBg", url).commit();
		}
	}

	public int getPushPlayerScreen() {
		return this.prefs.getInt("push_video_playerScreen", 1);
	}

	public void setStartBg(String imgurl) {
		this.prefs.edit().putString("startBg", imgurl).commit();
	}

	public void setPushPlayScale(int scale) {
		this.prefs.edit().putInt("push_video_playscale", scale).commit();
	}

	/**
	 * With nothing saved this yields tag id -1, an empty channel code and channel id -1.
	 */
	public PlayingRecord getPlayRecord() {
		int tagId = prefs.getInt("playTagId", -1);
		String channelCode = prefs.getString("playChCode", "");
		int channelId = prefs.getInt("playSrcId", -1);
		PlayingRecord playingRecord = new PlayingRecord(tagId, channelCode,
				channelId);
		return playingRecord;
	}

	public void setPushPlayerScreen(int screen) {
		this.prefs.edit().putInt("push_video_playerScreen", screen).apply();
	}

	/**
	 * contains() checks the key first, so a never-set playerScreen gives 1 and a never-set
	 * playerType gives 0.
	 */
	public int getPlayerScreen() {
		if (this.prefs.contains("playerScreen")) {
			return this.prefs.getInt("playerScreen", 1);
		} else {
			return 1;
		}
	}

	public void setPlayerScreen(int screen) {
		this.prefs.edit().putInt("playerScreen", screen).commit();
	}

	public String getUserId() {
		return this.prefs.getString("EagleUserId", "");
	}

	public void setPlayerType(int type) {
		this.prefs.edit().putInt("playerType", type).commit();
	}

	public int getPlayerType() {
		if (this.prefs.contains("playerType")) {
			return this.prefs.getInt("playerType", 0);
		} else {
			return 0;
		}
	}

	public void setPushPlayerType(int type) {
		this.prefs.edit().putInt("push_video_playerType", type).apply();
	}

	public int getPushPlayerType() {
		return this.prefs.getInt("push_video_playerType", 0);
	}

	public String getStartBg() {
		return this.prefs.getString("startBg", "");
	}
}
