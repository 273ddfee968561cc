// Part of the stand-in server (stubs/server): the channel lists of data.tvstream.example.
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code /?service=DataService.getchannels} and {@code getlivechannels}: the channel groups of
 * data/channels/getchannels.txt and getlivechannels.txt as {"status":200,"data":[group...]}.
 */
public final class ChannelService implements StubServer.Endpoint {

	static final String[] LISTS = {"getchannels", "getlivechannels"};

	/** One channel row of a list file, with its source rows. */
	static final class Channel {
		String chid, code, name;
		final List<String[]> sources = new ArrayList<>();
	}

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		String service = request.param("service");
		for (String list : LISTS) {
			if ("/".equals(request.path) && ("DataService." + list).equals(service)) {
				return StubServer.Response.json(groupsJson(list));
			}
		}
		return null;
	}

	/** group rows (tagID, weight, tagName) are followed by their channel rows, each by its source rows. */
	private static String groupsJson(String list) throws IOException {
		StringBuilder json = new StringBuilder("{\"status\":200,\"data\":[");
		boolean group = false;
		Channel channel = null;
		for (String[] row : Data.rows("channels/" + list + ".txt")) {
			if (row[0].equals("group")) {
				if (channel != null) {
					json.append(channelJson(channel));
				}
				channel = null;
				json.append(group ? "]}," : "").append("{\"tagID\":").append(row[1]).append(",\"weight\":").append(row[2])
						.append(",\"tagName\":").append(Data.q(row[3])).append(",\"list\":[");
				group = true;
			} else if (row[0].equals("channel")) {
				if (channel != null) {
					json.append(channelJson(channel)).append(',');
				}
				channel = channel(row);
			} else if (row[0].equals("source")) {
				channel.sources.add(row);
			}
		}
		if (channel != null) {
			json.append(channelJson(channel));
		}
		return json.append(group ? "]}" : "").append("]}").toString();
	}

	private static Channel channel(String[] row) {
		Channel c = new Channel();
		c.chid = row[1];
		c.code = row[2];
		c.name = row[3];
		return c;
	}

	/** source rows: source name, alias ("-" for none), playUrl, needlog. srcid is the source's place. */
	private static String channelJson(Channel c) {
		StringBuilder json = new StringBuilder("{\"chid\":").append(c.chid).append(",\"code\":").append(Data.q(c.code))
				.append(",\"name\":").append(Data.q(c.name)).append(",\"playList\":[");
		for (int i = 0; i < c.sources.size(); i++) {
			String[] s = c.sources.get(i);
			json.append(i > 0 ? "," : "").append("{\"srcid\":").append(i + 1).append(",\"source\":").append(Data.q(s[1]))
					.append(",\"alias\":").append(Data.q(s[2].equals("-") ? "" : s[2])).append(",\"playUrl\":")
					.append(Data.q(s[3])).append(",\"needlog\":").append(s[4]).append('}');
		}
		return json.append("]}").toString();
	}

	/** The channel with this code in either list, or null. */
	static Channel find(String code) throws IOException {
		for (String list : LISTS) {
			for (String[] row : Data.rows("channels/" + list + ".txt")) {
				if (row[0].equals("channel") && row[2].equals(code)) {
					return channel(row);
				}
			}
		}
		return null;
	}
}
