/*
 * Forwards the parser's outcome to PlayingActivity. A good result goes to postParseResult for
 * playback, and any other result posts message 10, which shows the parse error and schedules the
 * screen to close.
 */
package com.braberex.videopush;

class ParseCallback implements com.belravex.videoparser.callback.ParseCallback {

	ParseCallback(PlayingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onParseResult(ParseResult result, ParseError error,
			com.belravex.videoparser.model.MediaInfo mediaInfo, String errorMsg) {
		
		if(result == ParseResult.PARSE_OK) {
			activity.postParseResult(mediaInfo);
		} else {
			PlayingActivity.messageHandler.sendEmptyMessage(10); 
		}
	}
	
	final private PlayingActivity activity;
}
