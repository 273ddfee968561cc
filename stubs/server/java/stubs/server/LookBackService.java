// Part of the stand-in server (stubs/server): the look-back (time-shift) playlists of api.live.example.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /live/m3u8/<code>/<start>_<end>.m3u8} (times yyyyMMddHHmm; a "&flag=..." glued onto the
 * path is ignored): an HLS playlist of 10-second segments {@code /live/ts/<code>/<epoch s>.ts}
 * from start to end, for a channel with a programme guide. A span still running is served as far
 * as now, without an end tag; a span not yet begun is not found.
 */
public final class LookBackService implements StubServer.Endpoint {

	private static final Pattern PLAYLIST = Pattern.compile("/live/m3u8/(\\w+)/(\\d{12})_(\\d{12})\\.m3u8(&.*)?");
	private static final Pattern SEGMENT = Pattern.compile("/live/ts/(\\w+)/(\\d+)\\.ts");

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		Matcher m = SEGMENT.matcher(request.path);
		if (m.matches()) {
			boolean recorded = EpgService.schedule(m.group(1)) != null && Long.parseLong(m.group(2)) < now;
			return recorded ? StubServer.Response.bytes("video/mp2t", StreamService.ts()) : null;
		}
		m = PLAYLIST.matcher(request.path);
		if (!m.matches() || EpgService.schedule(m.group(1)) == null) {
			return null;
		}
		long start, end;
		try {
			start = epochSeconds(m.group(2));
			end = epochSeconds(m.group(3));
		} catch (DateTimeParseException e) {
			return null;
		}
		if (end <= start || start >= now) {
			return null;
		}
		long last = Math.min(end, now);
		StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + StreamService.SEGMENT
				+ "\n#EXT-X-MEDIA-SEQUENCE:0\n" + (end <= now ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : ""));
		for (long t = start; t < last; t += StreamService.SEGMENT) {
			list.append("#EXTINF:").append(Math.min(StreamService.SEGMENT, last - t)).append(".0,\nhttp://").append(request.host)
					.append("/live/ts/").append(m.group(1)).append('/').append(t).append(".ts\n");
		}
		list.append(end <= now ? "#EXT-X-ENDLIST\n" : "");
		return StubServer.Response.bytes(StreamService.M3U8, list.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static long epochSeconds(String minute) {
		return LocalDateTime.parse(minute, EpgService.MINUTE).atZone(ZoneId.systemDefault()).toEpochSecond();
	}
}
