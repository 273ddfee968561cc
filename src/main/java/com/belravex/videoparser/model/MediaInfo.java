package com.belravex.videoparser.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What a parse gives: the playable sources grouped by definition, with what the player needs to play them. */
public class MediaInfo {
	public int cdnType;
	public String format = "";
	private String url;
	private final List<MediaGroup> groups = new ArrayList<MediaGroup>();
	private final ArrayList<TimePoint> timePoints = new ArrayList<TimePoint>();
	private final HashMap<String, String> headers = new HashMap<String, String>();
	private String sohuInterface;

	public void addSource(String definition, String url) {
		for (MediaGroup group : groups) {
			if (group.definition.equals(definition)) {
				group.sources.add(new MediaSource(url));
				return;
			}
		}
		MediaGroup group = new MediaGroup(definition);
		group.sources.add(new MediaSource(url));
		groups.add(group);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public List<MediaGroup> getGroups() {
		return groups;
	}

	public ArrayList<TimePoint> getTimePoints() {
		return timePoints;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getSohuInterface() {
		return sohuInterface;
	}

	/** The stream needs the local HTTP agent when the site asks for its own headers or interface. */
	public boolean needsAgent() {
		return !headers.isEmpty() || sohuInterface != null;
	}
}
