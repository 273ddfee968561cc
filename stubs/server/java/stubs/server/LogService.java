// Part of the stand-in server (stubs/server): the log collector of log.tvstream.example.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * {@code /live/start?mac&ver}, {@code /live/end?mac&ver} and
 * {@code /live/live?mac&ch&source&eventtype}: each is kept (the last 200) and answered "ok".
 */
public final class LogService implements StubServer.Endpoint {

	/** One logged request: its kind ("start", "end" or "live") and its parameters. */
	public static final class Entry {
		public final String kind;
		public final Map<String, String> params;

		Entry(String kind, Map<String, String> params) {
			this.kind = kind;
			this.params = params;
		}

		@Override
		public String toString() {
			return kind + params;
		}
	}

	private static final LinkedList<Entry> ENTRIES = new LinkedList<>();

	@Override
	public StubServer.Response handle(StubServer.Request request) {
		String kind = request.path.startsWith("/live/") ? request.path.substring(6) : "";
		if (!kind.equals("start") && !kind.equals("end") && !kind.equals("live")) {
			return null;
		}
		synchronized (ENTRIES) {
			ENTRIES.add(new Entry(kind, request.query));
			if (ENTRIES.size() > 200) {
				ENTRIES.removeFirst();
			}
		}
		return StubServer.Response.bytes("text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
	}

	/** The kept entries, oldest first. */
	public static List<Entry> entries() {
		synchronized (ENTRIES) {
			return new ArrayList<>(ENTRIES);
		}
	}
}
