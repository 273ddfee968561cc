// Part of the stand-in server (stubs/server): the app list of apps.example and its APK files.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * {@code /app/list.php?position=<p>}: a JSON array of the apps in data/apps/<package>/ whose
 * app.properties lists that position. Package, vercode and version come from the app's
 * AndroidManifest.xml, md5 and size from the APK built from it ({@code /app/apk/<package>.apk});
 * the icon is {@code /app/icon/<package>.png}.
 */
public final class AppService implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		if ("/app/list.php".equals(request.path)) {
			StringBuilder json = new StringBuilder("[");
			String[] apps = Data.file("apps").list();
			Arrays.sort(apps);
			for (String app : apps) {
				Properties p = Data.properties("apps/" + app + "/app.properties");
				List<String> positions = Arrays.asList(p.getProperty("positions", "").split(","));
				if (!positions.contains(request.param("position"))) {
					continue;
				}
				File manifest = Data.file("apps/" + app + "/AndroidManifest.xml");
				File apk = Apk.build(manifest);
				String base = "http://" + request.host + "/app/";
				json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(Data.q(p.getProperty("name")))
						.append(",\"pkg\":").append(Data.q(Apk.attribute(manifest, "package")))
						.append(",\"version\":").append(Data.q(Apk.attribute(manifest, "android:versionName")))
						.append(",\"vercode\":").append(Apk.attribute(manifest, "android:versionCode"))
						.append(",\"description\":").append(Data.q(p.getProperty("description", "")))
						.append(",\"icon\":").append(Data.q(base + "icon/" + app + ".png"))
						.append(",\"download\":").append(Data.q(base + "apk/" + app + ".apk"))
						.append(",\"md5\":").append(Data.q(Apk.md5(apk)))
						.append(",\"size\":").append(apk.length())
						.append(",\"signature\":\"\",\"updateInfo\":").append(Data.q(p.getProperty("updateInfo", "")))
						.append(",\"publishdate\":").append(Data.q(p.getProperty("publishdate", "")))
						.append(",\"rate\":").append(p.getProperty("rate", "0"))
						.append(",\"source\":").append(p.getProperty("source", "0")).append('}');
			}
			return StubServer.Response.json(json.append(']').toString());
		}
		String[] parts = request.path.split("/");
		if (parts.length != 4 || !parts[1].equals("app") || !parts[3].matches("[\\w.]+\\.(apk|png)")) {
			return null;
		}
		String app = parts[3].substring(0, parts[3].length() - 4);
		if (parts[2].equals("apk") && parts[3].endsWith(".apk") && Data.file("apps/" + app).isDirectory()) {
			return StubServer.Response.bytes("application/vnd.android.package-archive", Files.readAllBytes(apk(app).toPath()));
		}
		File icon = Data.file("apps/" + app + "/icon.png");
		boolean isIcon = parts[2].equals("icon") && parts[3].endsWith(".png") && icon.isFile();
		return isIcon ? StubServer.Response.bytes("image/png", Files.readAllBytes(icon.toPath())) : null;
	}

	/** The APK served for the app of data/apps/<pkg>/. */
	public static File apk(String pkg) throws IOException {
		return Apk.build(Data.file("apps/" + pkg + "/AndroidManifest.xml"));
	}
}
