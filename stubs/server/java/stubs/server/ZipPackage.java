/*
 * Zips and MD5s for the stand-in update services (LuaScriptsService, P2PLibraryService,
 * CyberPlayerLibrary): a zip built the same each time from the same files, so its MD5 holds from
 * record to download.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ZipPackage {

	private ZipPackage() {
	}

	/** A zip of the given files, each under its own name, in the order given. */
	static byte[] zip(File... files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : files) {
				ZipEntry entry = new ZipEntry(file.getName());
				entry.setTime(0L);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	static String md5(byte[] data) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
