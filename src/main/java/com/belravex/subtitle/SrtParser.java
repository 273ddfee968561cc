/*
 * Reads the stream as UTF-8 lines, starts a new entry at each timing line and appends the
 * following non-blank lines to its text until a blank line ends the entry. Each entry's index is
 * its position in the list rather than the number written in the file. Input with no timing lines
 * gives null instead of an empty list.
 */
package com.belravex.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// SRT subtitles: "index", "hh:mm:ss,mmm --> hh:mm:ss,mmm", text lines, a blank line
class SrtParser implements SubtitleParser {

	private static final Pattern TIMES = Pattern.compile(
			"(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

	@Override
	public ArrayList<SubtitleEntry> parse(InputStream input) {
		ArrayList<SubtitleEntry> entryList = new ArrayList<SubtitleEntry>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			SubtitleEntry entry = null;
			String line;
			while ((line = reader.readLine()) != null) {
				// Strips the byte-order mark, which would otherwise stick to the start of the
				// first line.
				line = line.replace("\uFEFF", "");
				Matcher m = TIMES.matcher(line);
				// find rather than matches, so a timing line with trailing text still counts; the
				// numeric index line is skipped because entry is null before it.
				if (m.find()) {
					entry = new SubtitleEntry();
					entry.setIndex(entryList.size() + 1);
					entry.setStartTime(toMs(m, 1));
					entry.setEndTime(toMs(m, 5));
					entry.setText("");
					entryList.add(entry);
				} else if (line.trim().isEmpty()) {
					entry = null;
				} else if (entry != null) {
					// Lines of a multi-line entry are joined with "\n".
					entry.setText(entry.getText().isEmpty() ? line : entry.getText() + "\n" + line);
				}
			}
			reader.close();
		} catch (IOException e) {
			// A read error keeps the entries parsed so far.
			e.printStackTrace();
		}
		return entryList.isEmpty() ? null : entryList;
	}

	private static int toMs(Matcher m, int group) {
		// Groups g to g+3 are hours, minutes, seconds and ms: 01:02:03,456 gives
		// ((1*60+2)*60+3)*1000+456 = 3723456.
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
	}
}
