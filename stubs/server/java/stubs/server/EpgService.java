// Part of the stand-in server (stubs/server): the programme guide of data.tvapp.example.
package stubs.server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code /?service=DataService.getepg&c=<code>&d=<yyyyMMdd>}: the day's programmes of the channel
 * from data/epg/<code>.txt (rows "HH:mm", title), one item per programme with "start" as
 * yyyyMMddHHmm and "desc" its end, opened by the day before's last programme (the one that ran up
 * to the day) and closed by the next day's first (the end of the day's last). "playback" is "1"
 * for a programme over by now. An unknown channel or day gives an empty list.
 */
public final class EpgService implements StubServer.Endpoint {

	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		if (!"/".equals(request.path) || !"DataService.getepg".equals(request.param("service"))) {
			return null;
		}
		StringBuilder json = new StringBuilder("{\"status\":200,\"data\":[");
		List<String[]> rows = schedule(request.param("c"));
		LocalDate day = day(request.param("d"));
		if (rows != null && day != null) {
			// the starts from the day before to the day after next, so that every item has an end
			List<LocalDateTime> starts = new ArrayList<>();
			List<String> titles = new ArrayList<>();
			for (int d = -1; d < 3; d++) {
				for (String[] row : rows) {
					starts.add(day.plusDays(d).atTime(LocalTime.parse(row[0])));
					titles.add(row[1]);
				}
			}
			LocalDateTime now = LocalDateTime.now();
			for (int i = rows.size() - 1; i <= 2 * rows.size(); i++) {
				LocalDateTime start = starts.get(i);
				LocalDateTime end = starts.get(i + 1);
				json.append(i >= rows.size() ? "," : "").append("{\"start\":").append(Data.q(start.format(MINUTE)))
						.append(",\"time\":").append(Data.q(start.toLocalTime().toString()))
						.append(",\"title\":").append(Data.q(titles.get(i)))
						.append(",\"date\":").append(Data.q(start.toLocalDate().toString()))
						.append(",\"desc\":").append(Data.q(end.format(MINUTE)))
						.append(",\"playback\":").append(Data.q(end.isAfter(now) ? "0" : "1")).append('}');
			}
		}
		return StubServer.Response.json(json.append("]}").toString());
	}

	/** The schedule rows of a channel, or null for a channel without a guide. */
	static List<String[]> schedule(String code) throws IOException {
		if (code == null || !code.matches("\\w+") || !Data.file("epg/" + code + ".txt").isFile()) {
			return null;
		}
		return Data.rows("epg/" + code + ".txt");
	}

	private static LocalDate day(String d) {
		try {
			return d == null ? null : LocalDate.parse(d.replaceAll("\\D", ""), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
