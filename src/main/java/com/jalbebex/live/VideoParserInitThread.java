/*
 * Background thread that calls VideoParser.init2 and, if it returns false, tries once more,
 * logging the outcome. The result is not stored anywhere.
 */
package com.jalbebex.live;

import com.braberex.net.Logger;
import com.belravex.videoparser.VideoParser;

class VideoParserInitThread extends Thread{
	
	final StartupActivity activity ;
	
	VideoParserInitThread(StartupActivity activity){
		this.activity = activity ;
	}
	
	@Override 
	public void run(){
		
		boolean first = VideoParser.getInstance().init2();
		
		if(!first){
			
			Logger.warn("StartupActivity", "VideoParser init false ,try again") ;
			// Exactly one retry; after a second false result, only a warning is logged.
			boolean result = VideoParser.getInstance().init2();
			
			if (!result) {
				Logger.warn("StartupActivity", "VideoParser init false again ");
			}
			else{
				Logger.info("StartupActivity", "VideoParser init success ");
			}
		}
		else{
			Logger.info("StartupActivity", "VideoParser init success ");
		}
	}
}
