/*
 * Feeds the file through MessageDigest in 8 KB blocks and returns the MD5 as 32 lower-case hex
 * characters; a missing algorithm and read failures both surface as IOException.
 */
package com.belravex.player.async;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a file as lower-case hex. */
public class Md5Util {

	public static String getFileMd5(File file) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of file; the stream is closed in finally even when a read
			// throws.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Masking with 0xff keeps a negative byte from printing as a sign-extended int, so a
			// byte of -1 becomes "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
