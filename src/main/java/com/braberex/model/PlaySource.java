/*
 * Holds one playable stream of a channel and its display alias.
 */
package com.braberex.model;

public class PlaySource {
	public int sourceId;
	public String sourceName;
	public String playUrl;

	public int needLog = 0;

	public String alias;
}
