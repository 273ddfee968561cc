package com.belravex.videoparser.model;

import java.util.ArrayList;
import java.util.List;

/** The sources of one definition ("SD", "HD", ...). */
public class MediaGroup {
	public String definition;
	public List<MediaSource> sources = new ArrayList<MediaSource>();

	public MediaGroup(String definition) {
		this.definition = definition;
	}
}
