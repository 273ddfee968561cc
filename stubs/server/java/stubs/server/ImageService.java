// Part of the stand-in server (stubs/server): the splash and loading images of live.streamapp.example.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * {@code /image/list.php}: {"status":200,"splash":{"url"},"loading":{"image":[{"url","weight"}]}}
 * from data/images/list.txt (rows: splash, file / loading, file, weight), naming only files that
 * are there; {@code /image/<file>.png} serves them.
 */
public final class ImageService implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		if ("/image/list.php".equals(request.path)) {
			StringBuilder json = new StringBuilder("{\"status\":200");
			String loading = "";
			for (String[] row : Data.rows("images/list.txt")) {
				if (!Data.file("images/" + row[1]).isFile()) {
					continue;
				}
				String url = Data.q("http://" + request.host + "/image/" + row[1]);
				if (row[0].equals("splash")) {
					json.append(",\"splash\":{\"url\":").append(url).append('}');
				} else if (row[0].equals("loading")) {
					loading += (loading.isEmpty() ? "" : ",") + "{\"url\":" + url + ",\"weight\":" + row[2] + "}";
				}
			}
			return StubServer.Response.json(json.append(",\"loading\":{\"image\":[").append(loading).append("]}}").toString());
		}
		File file = request.path.matches("/image/\\w+\\.png") ? Data.file("images/" + request.path.substring(7)) : null;
		return file != null && file.isFile() ? StubServer.Response.bytes("image/png", Files.readAllBytes(file.toPath())) : null;
	}
}
