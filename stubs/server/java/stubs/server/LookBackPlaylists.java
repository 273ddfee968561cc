/*
 * Stand-in for the look-back (catch-up) stream service, api.live.example: a channel's past
 * programme as an HLS playlist. GET /live/m3u8/<channel>/<start>_<end>.m3u8 (times yyyyMMddHHmm,
 * UTC) cuts the window into 10 s segments (the last one shorter) and lists them with relative
 * URIs <start>/<n>.ts; GET /live/m3u8/<channel>/<start>/<n>.ts answers a segment of MPEG-TS
 * null packets (placeholder media).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LookBackPlaylists implements StubServer.Endpoint {

	static final int SEGMENT_SECONDS = 10;

	private static final Pattern PLAYLIST = Pattern.compile("/live/m3u8/([^/]+)/(\\d{12})_(\\d{12})\\.m3u8");
	private static final Pattern SEGMENT = Pattern.compile("/live/m3u8/([^/]+)/(\\d{12})/(\\d+)\\.ts");

	@Override
	public StubServer.Response handle(StubServer.Request request) throws Exception {
		Matcher m = PLAYLIST.matcher(request.path);
		if (m.matches()) {
			long seconds = (minute(m.group(3)) - minute(m.group(2))) / 1000;
			if (seconds <= 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
					+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (long n = 0; n * SEGMENT_SECONDS < seconds; n++) {
				long length = Math.min(SEGMENT_SECONDS, seconds - n * SEGMENT_SECONDS);
				sb.append("#EXTINF:").append(length).append(".0,\n").append(m.group(2)).append('/').append(n).append(".ts\n");
			}
			sb.append("#EXT-X-ENDLIST\n");
			return StubServer.Response.bytes("application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (SEGMENT.matcher(request.path).matches()) {
			byte[] ts = new byte[188 * 16];
			for (int p = 0; p < ts.length; p += 188) {
				Arrays.fill(ts, p, p + 188, (byte) 0xFF);
				ts[p] = 0x47;
				ts[p + 1] = 0x1F;
				ts[p + 3] = 0x10;
			}
			return StubServer.Response.bytes("video/mp2t", ts);
		}
		return null;
	}

	private static long minute(String time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(time).getTime();
	}
}
