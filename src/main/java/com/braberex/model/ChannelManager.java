/*
 * Keeps the app's channel groups in one shared instance and answers lookups on them by group
 * index. parseGroups appends groups built from a server reply, addFavoriteGroup puts a favorites
 * group with tag 999 in front, and sortGroups orders the groups by weight, so indexes depend on
 * the order of these calls. When the index is out of range, the index lookups return -1, null, an
 * empty string, 0 or false instead of failing, and isGroupEmpty returns true. parsePrograms turns
 * a program reply into LookBackSegment rows, and moveToFavorites reorders the favorites and
 * reports the change to MainViewHolder.
 */
package com.braberex.model;

import com.jalbebex.live.MainActivity;
import com.jalbebex.live.MainViewHolder;
import com.braberex.lookback.LookBackSegment;
import com.braberex.net.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelManager {

	/**
	 * Package-private and owned by the single instance; each group index used by the lookups is a
	 * position in this list.
	 */
	LinkedList<ChannelGroup> groups;

	private static ChannelManager instance;

	private ChannelManager() {
		groups = new LinkedList<ChannelGroup>();
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	/**
	 * The third title is excluded only for product type 0, while the first two are always
	 * excluded.
	 */
	private boolean isSelectableGroup(String tagName, int productType) {
		if (tagName.equals("全部") || tagName.equals("全部频道")
				|| (tagName.equals("网络大杂烩") && productType == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * @return return the index of the specified channel, or -1
	 */
	public int findChannelIndex(int tagIndex, String channelCode) {
		if (tagIndex < 0 || tagIndex >= groups.size()) {
			return -1;
		}
		LinkedList<Channel> channels = groups.get(tagIndex).channels;
		int count = channels.size();
		for (int i = 0; i < count; i++) {
			Channel ch = channels.get(i);
			if (ch.code.equals(channelCode)) {
				return i;
			}
		}
		return -1;
	}

	public Channel getChannel(int tagIndex, int channelIndex) {
		if (tagIndex < 0 || tagIndex >= groups.size()) {
			return null;
		}
		LinkedList<Channel> channels = groups.get(tagIndex).channels;
		if (channelIndex < 0 || channelIndex >= channels.size()) {
			return null;
		}
		return channels.get(channelIndex);
	}

	/**
	 * Find the specified channel in the first group with the record's tag.
	 */
	public Channel findChannel(PlayingRecord rec) {
		for (ChannelGroup group : groups) {
			if (group.tagId != rec.tagId) {
				continue;
			}
			for (Channel ch : group.channels) {
				if (ch.code.equals(rec.channelCode)) {
					return ch;
				}
			}
			// A miss in the first group with the tag ends the search, and later groups with the
			// same tag are not tried.
			return null;
		}

		return null;
	}

	public String getGroupName(int tag) {
		if (tag < 0 || tag >= groups.size()) {
			return "";
		}
		return groups.get(tag).name;
	}

	/**
	 * Orders groups by ascending weight, and equal weights compare as 0, so Collections.sort keeps
	 * their order. Example: weights 100 and 5 put the weight-5 group first.
	 */
	private class ChannelGroupComparator implements Comparator {
		public int compareWeight(ChannelGroup group1, ChannelGroup group2) {
			if (group1.weight > group2.weight) {
				return 1;
			} else if (group1.weight < group2.weight) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return this.compareWeight((ChannelGroup) arg0,
					(ChannelGroup) arg1);
		}
	}

	public ArrayList<LookBackSegment> parsePrograms(JSONObject json) {
		ArrayList<LookBackSegment> programs = new ArrayList<LookBackSegment>();
		if (json == null || json.length() == 0) {
			return programs;
		}

		// "data" is tried before "list"; a reply with neither gives an empty list.
		JSONArray array = json.optJSONArray("data");
		if (array == null) {
			array = json.optJSONArray("list");
		}
		if (array == null) {
			return programs;
		}
		for (int i = 0; i < array.length(); i++) {
			LookBackSegment p = new LookBackSegment();
			JSONObject obj = (JSONObject) array.opt(i);
			// Keys that are absent give empty strings through optString; endTime is read from the
			// "desc" key.
			p.date = obj.optString("date");
			p.startTime = obj.optString("start");
			p.endTime = obj.optString("desc");
			p.time = obj.optString("time");
			p.title = obj.optString("title");
			p.playback = obj.optString("playback");

			programs.add(p);
		}

		return programs;
	}

	public void moveToFavorites(String channelCode) {
		Channel playing = MainActivity.playingChannel;
		// Only the channel now playing can be moved, so any other code leaves the favorites
		// untouched.
		if (playing == null || !playing.code.equals(channelCode)) {
			return;
		}

		for (ChannelGroup group : groups) {
			// Only the first group tagged 999 is changed, because each path inside it returns;
			// with no such group, nothing happens.
			if (group.tagId != 999) {
				continue;
			}

			// move the specified channel to the first
			for (int i = 0; i < group.channels.size(); i++) {
				Channel ch = group.channels.get(i);
				if (ch.code.equals(channelCode)) {
					Logger.info("EagleList", "move " + i + " to first");
					// A channel that is already first is left in place. Example: with favorites A,
					// B, C and C playing, C is removed at index 2 and put first, giving C, A, B,
					// and onFavoriteMoved receives 2.
					if (i != 0) {
						// move to first in the favorite list.
						group.channels.addFirst(group.channels.remove(i));
						MainViewHolder.getInstance().onFavoriteMoved(i);
					}
					return;
				}
			}
			Logger.info("EagleList", "add channel " + channelCode);
			// Not contained in favorite list, add it directly into the first.
			group.channels.addFirst(playing);
			MainViewHolder.getInstance().onFavoriteAdded(playing);
			return;
		}
	}

	public void addFavoriteGroup(LinkedList<PlayingRecord> favoriteList) {
		ChannelGroup group = new ChannelGroup();
		// isFavoriteGroup and moveToFavorites look for this tag; weight 100 decides where the
		// group lands if sortGroups runs after this.
		group.tagId = 999;
		group.name = "常看频道";
		group.weight = 100;
		group.channels = new LinkedList<Channel>();
		if (favoriteList != null) {
			for (PlayingRecord rec : favoriteList) {
				// Records whose channel is not found in the parsed groups are dropped, so the
				// group holds only channels that exist.
				Channel ch = findChannel(rec);
				if (ch != null) {
					group.channels.add(ch);
				}
			}
		}
		// Each call puts a new group at index 0 and shifts the others by one.
		groups.addFirst(group);
	}

	public boolean parseGroups(JSONObject json, int productType) {
		JSONArray array = null;
		try {
			// "data" is tried before "result"; false is returned only when neither key exists.
			if (json.has("data")) {
				array = json.getJSONArray("data");
			} else if (json.has("result")) {
				array = json.getJSONArray("result");
			} else {
				return false;
			}

			for (int index = 0; index < array.length(); ++index) {
				LinkedList<Channel> channels = new LinkedList<Channel>();
				ChannelGroup group = new ChannelGroup();
				JSONObject obj = (JSONObject) array.opt(index);

				// getString and getInt throw on missing keys, and the catch below then stops
				// parsing, keeps the groups added so far and still returns true.
				group.name = obj.getString("tagName");
				group.tagId = obj.getInt("tagID");
				group.weight = obj.getInt("weight"); // used for sorting

				JSONArray channelList = obj.getJSONArray("list");
				// A skipped group has already had its name, tag, weight and list read, so those
				// keys must be present.
				if (channelList.length() == 0
						|| !isSelectableGroup(group.name, productType)) {
					continue;
				}

				// Parse each channel.
				for (int i = 0; i < channelList.length(); ++i) {
					Channel channel = new Channel();
					ArrayList<PlaySource> sources = new ArrayList<PlaySource>();

					JSONObject chObj = (JSONObject) channelList.opt(i);
					channel.name = chObj.getString("name");
					channel.channelId = chObj.getInt("chid");
					channel.code = chObj.getString("code");
					if (chObj.has("errmsg")) {
						channel.errorMessage = chObj.getString("errmsg");
					}

					JSONArray playList = chObj.getJSONArray("playList");
					for (int j = 0; j < playList.length(); j++) {
						PlaySource source = new PlaySource();
						JSONObject playObj = (JSONObject) playList.opt(j);
						source.playUrl = playObj.getString("playUrl");
						source.sourceName = playObj.getString("source");
						source.alias = playObj.optString("alias");
						source.sourceId = playObj.optInt("srcid");
						// needLog keeps its default 0 when the key is absent, and a missing alias
						// or srcid gives "" or 0.
						if (playObj.has("needlog")) {
							source.needLog = playObj.optInt("needlog");
						}
						sources.add(source);
					}

					// Create only when we have valid play list.
					if (sources.size() == 0) {
						continue;
					}
					channel.sources = sources;
					// add to list if ok
					channels.add(channel);
				}

				// A group whose channels all lacked sources is dropped as well.
				if (channels.isEmpty()) {
					continue;
				}

				group.channels = channels;
				// Groups are appended, so parsing twice without clear keeps both sets.
				groups.add(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public int getGroupTagId(int index) {
		if (index < 0 || index >= groups.size()) {
			return -1;
		}
		return groups.get(index).tagId;
	}

	public void sortGroups() {
		ChannelGroupComparator comp = new ChannelGroupComparator();
		Collections.sort(groups, comp);
	}

	public int findDefaultGroupIndex() {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).tagId == 2) {
				return i;
			}
		}

		// With no group tagged 2, index 1 is returned whatever the group count.
		return 1;
	}

	public int findGroupIndexByTag(int tagId) {
		for (ChannelGroup group : groups) {
			if (group.tagId == tagId) {
				// indexOf matches with equals, which ChannelGroup does not override, so it finds
				// this same group.
				return groups.indexOf(group);
			}
		}

		return -1;
	}

	// Find the group with tag 7 if it exists, otherwise return the default
	// group.
	public int findPreferredGroupIndex() {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).tagId == 7) {
				return i;
			}
		}

		return findDefaultGroupIndex();
	}

	/**
	 * Get the count of channels within the specified group.
	 * 
	 * @param tag
	 * @return return 0 if invalid.
	 */
	public int getChannelCount(int tag) {
		if (tag < 0 || tag >= groups.size()) {
			return 0;
		}
		return groups.get(tag).channels.size();
	}

	/**
	 * Removes every group.
	 */
	public void clear() {
		groups.clear();
	}

	/**
	 * @return return the group count
	 */
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Get the channels within the specified tag.
	 */
	public LinkedList<Channel> getChannels(int tag) {
		if (tag < 0 || tag >= groups.size()) {
			return null;
		}
		return groups.get(tag).channels;
	}

	/**
	 * Check whether there is more than one group.
	 */
	public boolean hasMultipleGroups() {
		return groups.size() > 1;
	}

	public boolean isLiveGroup(int groupIndex) {
		if (groupIndex < 0 || groupIndex >= groups.size()) {
			return false;
		}
		return groups.get(groupIndex).tagId == 1;
	}

	public boolean isFavoriteGroup(int groupIndex) {
		if (groupIndex < 0 || groupIndex >= groups.size()) {
			return false;
		}

		return groups.get(groupIndex).tagId == 999;
	}

	public boolean isGroupEmpty(int group) {
		if (group < 0 || group >= groups.size()) {
			return true;
		}
		List<Channel> channels = getChannels(group);
		// An index out of range, a null list and an empty list all count as empty.
		return channels == null || channels.isEmpty();
	}
}
