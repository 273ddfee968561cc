package com.braberex.videopush;

class ParseCallback implements com.belravex.f.a.a_2 {

	ParseCallback(PlayingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void a(com.belravex.f.a.a_2.b_2 result, com.belravex.f.a.a_2.a_3 error,
			com.belravex.f.b.c mediaInfo, String errorMsg) {
		
		// The outcome is routed through the handler: success goes to message 4 after a short
		// delay, failure to message 10.
		if(result == com.belravex.f.a.a_2.b_2.PARSE_OK) {
			activity.postParseResult(mediaInfo);
		} else {
			PlayingActivity.messageHandler.sendEmptyMessage(10); 
		}
	}
	
	final private PlayingActivity activity;
}
