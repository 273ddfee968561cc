/*
 * Stand-in for the CyberPlayer SDK's library download site, sdk.cyberplayer.example (the URL the
 * VersionManager stand-in hands out). GET /libs/<version>/<cpu>/cyberplayer.zip zips the files
 * of data/player/cyberplayer/ (the library file names the app checks) and sends the zip's MD5
 * (hex) as Content-MD5.
 */
package stubs.server;

import java.io.File;
import java.util.Arrays;

public class CyberPlayerLibrary implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws Exception {
		if (!request.path.matches("/libs/[^/]+/[a-z0-9_]+/cyberplayer\\.zip")) {
			return null;
		}
		File[] files = new File(StubServer.dataDir(), "player/cyberplayer").listFiles();
		Arrays.sort(files);
		byte[] body = ZipPackage.zip(files);
		return StubServer.Response.bytes("application/zip", body).header("Content-MD5", ZipPackage.md5(body));
	}
}
