/*
 * Stand-in for the Lua parser scripts' update service (host updates.example). The check
 * /upgrade/Service/component?ver=030 answers {version, downUrl, md5}: the version in
 * data/lua/version.txt, the MD5 computed from the package, a zip of data/lua/scripts/ built on
 * each request; /upgrade/download/lua<version>.zip serves that zip. With damagedDownload set (for
 * tests) the record's downUrl names a copy with one byte changed, which its MD5 does not match.
 */
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class LuaScriptsService implements StubServer.Endpoint {

	public static volatile boolean damagedDownload;

	@Override
	public StubServer.Response handle(StubServer.Request request) throws Exception {
		String version = new String(StubServer.readData("lua/version.txt"), StandardCharsets.UTF_8).trim();
		File[] scripts = new File(StubServer.dataDir(), "lua/scripts").listFiles();
		Arrays.sort(scripts);
		byte[] zip = ZipPackage.zip(scripts);
		if (request.path.equals("/upgrade/Service/component") && "030".equals(request.param("ver"))) {
			String name = damagedDownload ? "lua" + version + "-damaged.zip" : "lua" + version + ".zip";
			return StubServer.Response.json("{\"version\":\"" + version + "\",\"downUrl\":\"http://updates.example/upgrade/download/"
					+ name + "\",\"md5\":\"" + ZipPackage.md5(zip) + "\"}");
		}
		if (request.path.equals("/upgrade/download/lua" + version + ".zip")) {
			return StubServer.Response.bytes("application/zip", zip);
		}
		if (request.path.equals("/upgrade/download/lua" + version + "-damaged.zip")) {
			zip[zip.length / 2] ^= 0x55;
			return StubServer.Response.bytes("application/zip", zip);
		}
		return null;
	}
}
