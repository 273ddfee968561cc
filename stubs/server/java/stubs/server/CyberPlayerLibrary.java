/*
 * Stand-in for the CyberPlayer SDK's library download site, sdk.cyberplayer.example (the URL the
 * VersionManager stand-in hands out). GET /libs/<version>/<cpu>/cyberplayer.zip zips the files
 * of data/player/cyberplayer/ (the library file names the app checks) and sends the zip's MD5
 * (hex) as Content-MD5.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CyberPlayerLibrary implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws Exception {
		if (!request.path.matches("/libs/[^/]+/[a-z0-9_]+/cyberplayer\\.zip")) {
			return null;
		}
		File[] files = new File(StubServer.dataDir(), "player/cyberplayer").listFiles();
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		byte[] body = bytes.toByteArray();
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		return StubServer.Response.bytes("application/zip", body).header("Content-MD5", md5.toString());
	}
}
