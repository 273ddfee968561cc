// Part of the stand-in server (stubs/server): builds the APK files it serves.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * An APK made by aapt from a manifest in the data folder (package name, versionCode, versionName):
 * a zip holding the compiled AndroidManifest.xml. Built once per JVM into a temporary folder.
 */
final class Apk {

	private static final Map<File, File> BUILT = new HashMap<>();
	private static File folder;

	private Apk() {
	}

	static synchronized File build(File manifest) throws IOException {
		File apk = BUILT.get(manifest);
		if (apk != null) {
			return apk;
		}
		if (folder == null) {
			folder = Files.createTempDirectory("stub-apks").toFile();
			folder.deleteOnExit();
		}
		apk = new File(folder, attribute(manifest, "package") + "-" + attribute(manifest, "android:versionCode") + ".apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
		String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (aapt.waitFor() != 0) {
				throw new IOException("aapt failed on " + manifest + ": " + output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		apk.deleteOnExit();
		BUILT.put(manifest, apk);
		return apk;
	}

	/** An attribute of the manifest element ("package", "android:versionCode", ...). */
	static String attribute(File manifest, String name) throws IOException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).getDocumentElement();
			return root.getAttribute(name);
		} catch (Exception e) {
			throw new IOException("cannot read " + manifest, e);
		}
	}

	static String md5(File file) throws IOException {
		try {
			return ZipPackage.md5(Files.readAllBytes(file.toPath()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
