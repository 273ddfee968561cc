// Part of the stand-in server (stubs/server): user registration and watch history of accounts.example.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /?service=userService.register&wmac&lmac&sn[&ip&os_ver&model&area&isp]}: the device's uid,
 * a new one for a new wmac/lmac/sn and the same one again after, with the other parameters kept;
 * {@code userService.sethis&watchdata=[{"code","tagID","lastTime"}...]&uid} stores the uid's
 * records; {@code userService.gethis&uid} returns them as {"data":{"history":[...]}}. Kept in
 * memory for the life of the JVM.
 */
public final class AccountService implements StubServer.Endpoint {

	private static final Map<String, String> UIDS = new HashMap<>();
	private static final Map<String, Map<String, String>> DEVICES = new HashMap<>();
	private static final Map<String, List<String>> HISTORY = new HashMap<>();

	private static final Pattern RECORD = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"\\\\]*)\"");
	private static final Pattern TAG = Pattern.compile("\"tagID\"\\s*:\\s*(-?\\d+)");
	private static final Pattern TIME = Pattern.compile("\"lastTime\"\\s*:\\s*(-?\\d+)");

	@Override
	public StubServer.Response handle(StubServer.Request request) {
		String service = request.param("service");
		if (!"/".equals(request.path) || service == null || !service.startsWith("userService.")) {
			return null;
		}
		String uid = request.param("uid");
		synchronized (UIDS) {
			switch (service) {
			case "userService.register":
				String device = request.param("wmac") + "|" + request.param("lmac") + "|" + request.param("sn");
				uid = UIDS.computeIfAbsent(device, d -> String.valueOf(10001 + UIDS.size()));
				Map<String, String> info = DEVICES.computeIfAbsent(uid, u -> new LinkedHashMap<>());
				info.putAll(request.query);
				info.remove("service");
				return ok("{\"uid\":" + Data.q(uid) + "}");
			case "userService.sethis":
				String data = request.param("watchdata");
				if (uid == null || uid.isEmpty() || data == null || !data.trim().startsWith("[")) {
					return StubServer.Response.json("{\"status\":400,\"msg\":\"uid and watchdata are needed\"}");
				}
				List<String> records = new ArrayList<>();
				Matcher m = RECORD.matcher(data);
				while (m.find()) {
					Matcher code = CODE.matcher(m.group()), tag = TAG.matcher(m.group()), time = TIME.matcher(m.group());
					if (code.find() && tag.find()) {
						records.add("{\"code\":" + Data.q(code.group(1)) + ",\"tagID\":" + tag.group(1) + ",\"lastTime\":"
								+ (time.find() ? time.group(1) : "0") + "}");
					}
				}
				HISTORY.put(uid, records);
				return ok("{\"uid\":" + Data.q(uid) + ",\"count\":" + records.size() + "}");
			case "userService.gethis":
				if (uid == null || uid.isEmpty()) {
					return StubServer.Response.json("{\"status\":400,\"msg\":\"uid is needed\"}");
				}
				return ok("{\"uid\":" + Data.q(uid) + ",\"history\":" + watchData(uid) + "}");
			default:
				return null;
			}
		}
	}

	private static StubServer.Response ok(String data) {
		return StubServer.Response.json("{\"status\":200,\"data\":" + data + "}");
	}

	/** The register parameters last sent for this uid (wmac, lmac, sn, ip, isp, ...), or null. */
	public static Map<String, String> device(String uid) {
		synchronized (UIDS) {
			Map<String, String> info = DEVICES.get(uid);
			return info == null ? null : new LinkedHashMap<>(info);
		}
	}

	/** The watch records stored for this uid, as the JSON array gethis returns ("[]" for none). */
	public static String watchData(String uid) {
		synchronized (UIDS) {
			return "[" + String.join(",", HISTORY.getOrDefault(uid, new ArrayList<>())) + "]";
		}
	}
}
