/*
 * Stand-in for the local HTTP stream of the P2P engine (host p2p.local.example, the play URL the
 * stand-in engine stubs/native/p2p.c answers): /live/<channel code>.m3u8 gives a live playlist of
 * that channel.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class P2PStreamService implements StubServer.Endpoint {

	private static final Pattern CHANNEL = Pattern.compile("/live/([A-Za-z0-9_-]+)\\.m3u8");

	@Override
	public StubServer.Response handle(StubServer.Request request) {
		Matcher m = CHANNEL.matcher(request.path);
		if (!m.matches()) {
			return null;
		}
		long sequence = System.currentTimeMillis() / 10000;
		String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + sequence
				+ "\n#EXTINF:10.0,\n" + m.group(1) + "-" + sequence + ".ts\n";
		return StubServer.Response.bytes("application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
	}
}
