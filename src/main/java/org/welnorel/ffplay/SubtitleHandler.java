package org.welnorel.ffplay;

/**
 * Given to the native player, which hands it each embedded subtitle line: mode 1 an ASS event
 * line, 0 plain text, -1 clear. The line goes to the player's handlers as MEDIA_SET_SUBTITLE.
 */
public class SubtitleHandler {

	private static SubtitleHandler mInstance = null;

	public static synchronized SubtitleHandler getInstance() {
		if (mInstance == null) {
			mInstance = new SubtitleHandler();
		}
		return mInstance;
	}

	public void setSubtitle(int mode, String text) {
		EventHandler.getInstance().setSubtitle(mode, text);
	}
}
