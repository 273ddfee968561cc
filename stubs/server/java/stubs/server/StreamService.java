// Part of the stand-in server (stubs/server): the live streams and the player page the channel lists name.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * stream.tvstream.example: {@code /hls/<code>.m3u8} is a live HLS playlist (a window of three
 * 10-second segments ending now, {@code /hls/<code>/<n>.ts}) and {@code /media/<code>.ts} a media
 * file, for each channel code of the channel lists. Segments and files are MPEG-TS placeholders.
 * page.tvstream.example: {@code /play.html?code=<code>} is an HTML page whose
 * {@code <video src="...">} names the channel's HLS playlist.
 */
public final class StreamService implements StubServer.Endpoint {

	static final int SEGMENT = 10;
	static final String M3U8 = "application/vnd.apple.mpegurl";

	private static final Pattern PATH = Pattern.compile("/(hls|media)/(\\w+)(?:/(\\d+))?\\.(m3u8|ts)");

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		if (request.host.startsWith("page.")) {
			ChannelService.Channel c = "/play.html".equals(request.path) ? ChannelService.find(request.param("code")) : null;
			if (c == null) {
				return null;
			}
			String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + c.name + "</title></head>\n"
					+ "<body><video id=\"player\" src=\"" + playlistUrl(c.code) + "\" autoplay controls></video></body></html>\n";
			return StubServer.Response.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
		Matcher m = PATH.matcher(request.path);
		if (!m.matches() || ChannelService.find(m.group(2)) == null) {
			return null;
		}
		long now = System.currentTimeMillis() / 1000 / SEGMENT;
		if (m.group(1).equals("hls") && m.group(3) == null && m.group(4).equals("m3u8")) {
			StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
					+ "\n#EXT-X-MEDIA-SEQUENCE:" + (now - 2) + "\n");
			for (long n = now - 2; n <= now; n++) {
				list.append("#EXTINF:").append(SEGMENT).append(".0,\nhttp://").append(request.host).append("/hls/").append(m.group(2)).append('/').append(n).append(".ts\n");
			}
			return StubServer.Response.bytes(M3U8, list.toString().getBytes(StandardCharsets.US_ASCII));
		}
		boolean segment = m.group(1).equals("hls") && m.group(3) != null && Long.parseLong(m.group(3)) <= now;
		boolean file = m.group(1).equals("media") && m.group(3) == null;
		return segment || file ? StubServer.Response.bytes("video/mp2t", ts()) : null;
	}

	static String playlistUrl(String code) {
		return "http://stream.tvstream.example/hls/" + code + ".m3u8";
	}

	/** A placeholder MPEG-TS: a few null packets (sync byte 0x47, PID 0x1FFF, stuffing). */
	static byte[] ts() {
		byte[] ts = new byte[188 * 8];
		Arrays.fill(ts, (byte) 0xFF);
		for (int p = 0; p < ts.length; p += 188) {
			ts[p] = 0x47;
			ts[p + 1] = 0x1F;
			ts[p + 2] = (byte) 0xFF;
			ts[p + 3] = 0x10;
		}
		return ts;
	}
}
