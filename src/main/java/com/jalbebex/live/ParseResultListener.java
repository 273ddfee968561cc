/*
 * Receives the media parser's result: a successful parse passes the media info to the activity,
 * and any failure sends message 11 to the activity's handler, but only while a player exists.
 */
package com.jalbebex.live;

import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;

class ParseResultListener implements ParseCallback {
	final MainActivity activity;

	ParseResultListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onParseResult(ParseResult parseResult,
			ParseCallback.ParseError parseError, MediaInfo mediaInfo,
			String s1) {
		if (parseResult == ParseResult.PARSE_OK) {
			// 解析成功
			activity.postMediaInfo(mediaInfo);
		} else {
			// 出错提示
			if (activity.player != null)
				activity.handler.sendEmptyMessage(11);
		}
	}
}
