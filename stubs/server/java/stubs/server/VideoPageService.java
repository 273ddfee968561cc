/*
 * Stand-in for the video sites whose pages the Lua parser scripts read (host
 * pages.tvstream.example): the files under data/pages/ by path (query ignored), pages and the
 * stream playlists they name.
 */
package stubs.server;

import java.io.File;

public final class VideoPageService implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws Exception {
		File root = new File(StubServer.dataDir(), "pages");
		File file = new File(root, request.path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
			return null;
		}
		String type = file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "text/html; charset=utf-8";
		return StubServer.Response.bytes(type, StubServer.readData("pages" + request.path));
	}
}
