/*
 * Stand-in for the app's own servers (channel lists, programme guide, accounts, update, logs, ...).
 * Not the real services: a small HTTP server on 127.0.0.1 port 80 that answers by Host header and
 * path from the data files in stubs/server/data/. stubs/hosts points every host name the app calls
 * at this machine (-Djdk.net.hosts.file). Started once per JVM by start(), or by main().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

	/** One host's service: answers a request or returns null for "not found". */
	public interface Endpoint {
		Response handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String host;
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final byte[] body;
		public final String remoteAddress;

		Request(String host, String method, String path, Map<String, String> query, byte[] body, String remoteAddress) {
			this.host = host;
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.remoteAddress = remoteAddress;
		}

		public String param(String name) {
			return query.get(name);
		}
	}

	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response bytes(String contentType, byte[] body) {
			return new Response(200, contentType, body);
		}

		public Response header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	private static final Map<String, Endpoint> HOSTS = new HashMap<>();
	private static HttpServer server;

	static {
		// one line per host: route("host.example", new SomeService());
		route("updates.example", new LuaScriptsService());
		route("pages.tvstream.example", new VideoPageService());
		route("upgrade.p2pvendor.example", new P2PLibraryService());
		route("p2p.local.example", new P2PStreamService());
		route("api.live.example", new LookBackPlaylists());
		route("sdk.cyberplayer.example", new CyberPlayerLibrary());
		route("data.tvstream.example", new ChannelService());
		route("data.tvapp.example", new EpgService());
		route("stream.tvstream.example", new StreamService());
		route("page.tvstream.example", new StreamService());
		route("live.streamapp.example", new ImageService());
		route("apps.example", new AppService());
		route("live.tvstream.example", new UpdateService());
		route("accounts.example", new AccountService());
		route("ip.taobao.com", new IpService());
		route("log.tvstream.example", new LogService());
	}

	private StubServer() {
	}

	public static void route(String host, Endpoint endpoint) {
		HOSTS.put(host, endpoint);
	}

	/** The folder of the data files (stubs/server/data, from the project root). */
	public static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/server/data"));
	}

	public static byte[] readData(String name) throws IOException {
		return Files.readAllBytes(new File(dataDir(), name).toPath());
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:80", e);
		}
		server.createContext("/", StubServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		Response response;
		try (InputStream in = exchange.getRequestBody()) {
			Endpoint endpoint = HOSTS.get(host);
			String rawQuery = exchange.getRequestURI().getRawQuery();
			Request request = new Request(host, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					parseQuery(rawQuery), readAll(in), exchange.getRemoteAddress().getAddress().getHostAddress());
			response = endpoint == null ? null : endpoint.handle(request);
			if (response == null) {
				response = new Response(404, "text/plain", ("no such page: " + host + request.path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (response.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", response.contentType);
		}
		for (Map.Entry<String, String> h : response.headers.entrySet()) {
			exchange.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head) {
				out.write(response.body);
			}
		}
	}

	/** Query parameters, decoded; the app also glues "&name=value" onto paths without "?". */
	public static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on http://127.0.0.1:80/ (hosts: " + HOSTS.keySet() + ")");
		Thread.currentThread().join();
	}
}
