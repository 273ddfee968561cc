package com.belravex.videoparser;

import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;

/**
 * Hands a result to the caller's callback, with the URL the caller gave (flag included) as
 * reference. A null callback is allowed.
 */
class ParseNotifier implements ParseCallback {

    private final ParseCallback callback;
    private final String originalUrl;

    ParseNotifier(ParseCallback callback, String originalUrl) {
        this.callback = callback;
        this.originalUrl = originalUrl;
    }

    @Override
    public void onParseResult(ParseResult result, ParseError code, MediaInfo mediaInfo, String reference) {
        if (callback != null) {
            callback.onParseResult(result, code, mediaInfo, originalUrl);
        }
    }
}
