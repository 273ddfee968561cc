/*
 * Runnable that waits one second on whatever thread runs it, then asks the VideoParser singleton
 * to parse url with the main activity's parseCallback. If isLuaReady is false, it reports
 * PARSE_FAILED to that same callback instead, so the caller gets a result either way.
 */
package com.jalbebex.live;

import com.belravex.videoparser.VideoParser;
import com.belravex.videoparser.callback.ParseCallback;

class DelayedParseTask implements Runnable{

    final MainActivity activity ;
    final String url ;

    DelayedParseTask(MainActivity activity, String url){
        this.activity = activity ;
        this.url = url ;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            // An interrupt is only printed; the task then goes on to parse without the full delay.
            e.printStackTrace();
        }

        if(VideoParser.getInstance().isLuaReady()){
            VideoParser.getInstance().parse(url, activity.parseCallback);
        }
        else{
            activity.parseCallback.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, null, null, null);
        }
    }
}
