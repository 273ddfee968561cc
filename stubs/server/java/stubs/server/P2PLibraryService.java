/*
 * Stand-in for the P2P engine vendor's library update service (host upgrade.p2pvendor.example).
 * The check /upgrade/vendorp2p/?platform=&compatible=&sdk=&version= answers the build described
 * in data/p2plib/library.properties, {version, versionName, compatible, url}, when the asked
 * compatible version is that build's, else {}. The url serves a zip of the build's files, the
 * stand-in engine library built into target/native (stubs/native/p2p.c), with its MD5 (hex) in
 * Content-MD5.
 */
package stubs.server;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public final class P2PLibraryService implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws Exception {
		Properties build = new Properties();
		try (Reader in = new FileReader(new File(StubServer.dataDir(), "p2plib/library.properties"))) {
			build.load(in);
		}
		String version = build.getProperty("version");
		if (request.path.equals("/upgrade/vendorp2p/")) {
			String platform = request.param("platform");
			if (platform == null || platform.isEmpty() || !build.getProperty("compatible").equals(request.param("compatible"))) {
				return StubServer.Response.json("{}");
			}
			return StubServer.Response.json("{\"version\":" + version + ",\"versionName\":\"" + build.getProperty("versionName")
					+ "\",\"compatible\":" + build.getProperty("compatible")
					+ ",\"url\":\"http://upgrade.p2pvendor.example/upgrade/vendorp2p/download/p2plib-" + version + ".zip\"}");
		}
		if (request.path.equals("/upgrade/vendorp2p/download/p2plib-" + version + ".zip")) {
			String[] names = build.getProperty("files").split(",");
			File[] files = new File[names.length];
			for (int i = 0; i < names.length; i++) {
				files[i] = new File(System.getProperty("stubs.native", "target/native"), names[i].trim());
			}
			byte[] zip = ZipPackage.zip(files);
			return StubServer.Response.bytes("application/zip", zip).header("Content-MD5", ZipPackage.md5(zip));
		}
		return null;
	}
}
