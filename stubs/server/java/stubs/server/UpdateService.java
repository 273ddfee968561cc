// Part of the stand-in server (stubs/server): the app's own update record and APK on live.tvstream.example.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * {@code /data/livever.json}: the version record (name, version, comment, download, list_ver,
 * list_download) from data/update/release.properties, with "version" the versionCode of
 * data/update/AndroidManifest.xml; sent without a charset (the app decodes it itself).
 * {@code /data/<name>.apk}: the APK built from that manifest.
 */
public final class UpdateService implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		Properties p = Data.properties("update/release.properties");
		String name = p.getProperty("name");
		if ("/data/livever.json".equals(request.path)) {
			String json = "{\"name\":" + Data.q(name) + ",\"version\":" + Data.q(versionCode())
					+ ",\"comment\":" + Data.q(p.getProperty("comment")) + ",\"download\":"
					+ Data.q("http://" + request.host + "/data/" + name + ".apk") + ",\"list_ver\":"
					+ Data.q(p.getProperty("list_ver")) + ",\"list_download\":" + Data.q(p.getProperty("list_download", "")) + "}";
			return StubServer.Response.bytes("application/json", json.getBytes(StandardCharsets.UTF_8));
		}
		if (("/data/" + name + ".apk").equals(request.path)) {
			return StubServer.Response.bytes("application/vnd.android.package-archive", Files.readAllBytes(apk().toPath()));
		}
		return null;
	}

	/** The self-update APK (package com.jalbebex.live). */
	public static File apk() throws IOException {
		return Apk.build(Data.file("update/AndroidManifest.xml"));
	}

	public static String versionCode() throws IOException {
		return Apk.attribute(Data.file("update/AndroidManifest.xml"), "android:versionCode");
	}
}
