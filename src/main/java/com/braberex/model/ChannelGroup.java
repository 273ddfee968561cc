/*
 * Holds one named group of channels with its tag and sort weight.
 */
package com.braberex.model;

import java.util.LinkedList;

public class ChannelGroup {
	public String name;
	public LinkedList<Channel> channels;
	public int tagId = -1;
	public int weight = -1;
}
