/*
 * Converts an ASS/SSA subtitle stream into SubtitleEntry objects. parse first lets detectBom pick
 * the charset. It then turns each Dialogue line with a Default style into a small block in
 * textLines: a sequence number, a start --> end line built by convertTimestamp, and the cleaned
 * text. parseEntry reads that block back into an entry with millisecond times, and null is
 * returned when nothing was parsed.
 */
package com.belravex.subtitle;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

// ASS/SSA字幕解析
class AssParser implements SubtitleParser {

	private static String tag = "AssDecoder";
	/**
	 * Charset handed to the InputStreamReader; GB18030 stays unless detectBom finds a byte-order
	 * mark and replaces it.
	 */
	String encoding = "GB18030";

	// 解析对外接口
	@Override
	public ArrayList<SubtitleEntry> parse(InputStream input) {
		ArrayList<SubtitleEntry> entryList = null;

		if (input != null) {
			// 检测流编码
			try {
				// detect bom
				input = detectBom(input);

			} catch (IOException e) {
				e.printStackTrace();
			}

			InputStreamReader inputStreamReader = null;
			try {
				inputStreamReader = new InputStreamReader(input, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d(tag, "encoding is " + inputStreamReader.getEncoding());

			BufferedReader reader = new BufferedReader(inputStreamReader);
			String instr = null;
			ArrayList<String> textLines = null;
			try {
				entryList = new ArrayList<SubtitleEntry>();
				textLines = new ArrayList<String>();
				int index = 0;
				while ((instr = reader.readLine()) != null) {
					if ((';' != instr.indexOf(0)) && !instr.isEmpty()
							&& instr.startsWith("Dialogue")) {
						// The limit of 10 keeps commas inside the text. In the standard ASS
						// Dialogue layout Start, End and Style are fields 1 to 3 and Text is the
						// tenth, so fields[9] holds the whole rest of the line.
						String[] fields = instr.split(",", 10);
						if (fields.length >= 10) {
							// Only styles containing Default are kept, and the sequence number
							// counts kept lines only.
							if (fields[3].contains("Default")) {
								// 拼一条字幕的数据
								++index;
								textLines.add(String.valueOf(index));
								// Example: 0:01:02.50 becomes 00:01:02,500, giving the fixed-width
								// time line that parseEntry slices by position.
								StringBuilder begin = convertTimestamp(fields[1]);
								StringBuilder end = convertTimestamp(fields[2]);
								String times = begin + " --> " + end;
								textLines.add(times);

								String subtitle = fields[9];
								// With an empty Text field no third line is added, so parseEntry
								// gets two lines and returns null, and the dialogue is skipped.
								if (!subtitle.isEmpty()) {
									// Removes override blocks such as {\b1}, then turns the \N and
									// \n escapes into real line breaks.
									subtitle = subtitle.replaceAll(
											"\\{\\\\(.+?)\\}", "");
									subtitle = subtitle.replace("\\N", "\n");
									subtitle = subtitle.replace("\\n", "\n");
									// A one-character remainder is blanked but still added, which
									// gives an entry with empty text.
									if (subtitle.length() <= 1) {
										subtitle = "";
									}

									textLines.add(subtitle);
								}

								// 解析一条字幕
								SubtitleEntry entry = null;
								try {
									entry = parseEntry(textLines);
								} catch (NumberFormatException e) {
									// a line whose time can't be read is skipped, the rest is still read
									e.printStackTrace();
								}
								if (entry != null) {
									entryList.add(entry);
								}

								textLines.clear();
							}
						}
					}// if (';' != instr.indexOf(0))
				}// while
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (entryList.size() == 0) {
				entryList = null;
			}
		}
		return entryList;
	}

	/**
	 * Needs at least three lines, else returns null. Times are sliced at fixed offsets: hours at
	 * 0, minutes at 3, seconds at 6 and milliseconds at 9. The end time starts at 17, past the
	 * 12-character start and the arrow. 00:01:02,500 gives (0*3600+1*60+2)*1000+500 = 62500. A
	 * non-numeric slice throws NumberFormatException, which parse catches.
	 */
	private SubtitleEntry parseEntry(ArrayList<String> textLines) {
		SubtitleEntry outEntry = null;
		// 检查
		int lineCnt = textLines.size();
		if (lineCnt >= 3) {
			outEntry = new SubtitleEntry();
			String numline = textLines.get(0);
			Log.d(tag, "parseOne line  " + numline);
			outEntry.setIndex(Integer.parseInt(numline));
			String timeLine = textLines.get(1);
		
			int pos = 0;
			int start = Integer.parseInt(timeLine.substring(pos, pos + 2))
					* 3600;
			pos += 3;
			start += Integer.parseInt(timeLine.substring(pos, pos + 2)) * 60;
			pos += 3;
			start += Integer.parseInt(timeLine.substring(pos, pos + 2));
			pos += 3;
			start = start * 1000 + Integer.parseInt(timeLine.substring(pos, pos+3));
			
			pos += 8 ;
			int end = Integer.parseInt(timeLine.substring(pos, pos + 2))
					* 3600;
			pos += 3;
			end += Integer.parseInt(timeLine.substring(pos, pos + 2)) * 60;
			pos += 3;
			end += Integer.parseInt(timeLine.substring(pos, pos + 2));
			pos += 3;
			end = end * 1000 + Integer.parseInt(timeLine.substring(pos, pos+3));

			outEntry.setStartTime(start);
			outEntry.setEndTime(end);

			// Joins the lines from index 2 onward, with a newline between them but none after the
			// last.
			int lineNumber = lineCnt - 2;
			String msg = "";
			while (lineNumber > 0) {
				msg = msg + textLines.get(lineCnt - lineNumber);
				if (lineNumber > 1) {
					msg = msg + "\n";
				}
				lineNumber--;
			}
			outEntry.setText(msg);
		}
		return outEntry;
	}
	
	/**
	 * Turns h:mm:ss.cc into hh:mm:ss,mmm by splitting on both separators. The leading 0 widens a
	 * one-digit hour, and the fraction ends up three digits long. An empty string yields null.
	 */
	private StringBuilder convertTimestamp(String position) {
		StringBuilder sb = null;

		if (!position.isEmpty()) {
			position = position.replace('.', ':');
			String[] tokens = position.split(":");
			if (tokens.length > 0) {
				sb = new StringBuilder();

				for (int i = 0; i < tokens.length; ++i) {
					if (0 == i) {
						sb.append('0');
						sb.append(tokens[i]);
						sb.append(':');
					} else if (1 == i) {
						sb.append(tokens[i]);
						sb.append(':');
					} else if (2 == i) {
						sb.append(tokens[i]);
						sb.append(',');
					} else if (3 == i) {
						// ASS gives hundredths: "50" is 500 ms, so the zeros go after the digits
						sb.append(tokens[i]);
						int len = tokens[i].length();
						if (0 == len) {
							sb.append("000");
						} else if (1 == len) {
							sb.append("00");
						} else if (2 == len) {
							sb.append('0');
						}
					}
				}
			}
		}

		return sb;
	}

	/**
	 * 0xEF is taken as the UTF-8 mark and two more bytes are skipped. 0xFF and 0xFE are taken as
	 * the UTF-16 LE and BE marks, with one more byte skipped. Any other byte is pushed back, so
	 * callers must read from the returned stream.
	 */
	private InputStream detectBom(InputStream input) throws IOException {

		// Detect byte-order-mark
		PushbackInputStream pushbackStream = new PushbackInputStream(input);
		int b = pushbackStream.read();
		switch (b) {
		case 0xEF:
			pushbackStream.read();
			pushbackStream.read();
			encoding = "UTF-8";
			break;

		case 0xFF:
			pushbackStream.read();
			encoding = "UTF-16LE";
			break;

		case 0xFE:
			pushbackStream.read();
			encoding = "UTF-16BE";
			break;

		default:
			// Unread the first byte
			pushbackStream.unread(b);
		}

		return pushbackStream;
	}

}
