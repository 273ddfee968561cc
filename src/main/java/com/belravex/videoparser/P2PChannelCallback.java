package com.belravex.videoparser;

import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;
import com.belravex.videoparser.util.Logger;
import com.dranorix.peertopeer.client.P2PClient;

/**
 * Turns the P2P engine's answer for one mp2p:// channel into a parse result: its play URL as the
 * single "SD" source, or PARSE_FAILED when the engine gave none.
 */
class P2PChannelCallback implements P2PClient.P2PCallback {

    private final String originalUrl;
    private final String channelCode;
    private final ParseCallback callback;

    P2PChannelCallback(String originalUrl, ParseCallback callback) {
        this.originalUrl = originalUrl;
        this.channelCode = originalUrl.substring("mp2p://".length());
        this.callback = callback;
    }

    @Override
    public void onPreStarted(String channelCode) {
        Logger.i("VideoParser", "p2p channel starting: " + this.channelCode);
    }

    @Override
    public void onStopped() {
        Logger.i("VideoParser", "p2p channel stopped: " + channelCode);
    }

    @Override
    public void onUrlReady(String channelCode, String url) {
        // P2PClient keeps only the latest callback, but an answer may still be for another channel.
        if (!this.channelCode.equals(channelCode)) {
            Logger.i("VideoParser", "p2p url of channel " + channelCode + " ignored, waiting for " + this.channelCode);
            return;
        }
        MediaInfo mediaInfo = new MediaInfo();
        if (url == null || url.equals("")) {
            Logger.e("VideoParser", "p2p channel " + channelCode + " gave no play url");
            callback.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, ParseCallback.ParseError.ERROR_PARSER_UNKOWN, mediaInfo, originalUrl);
        } else {
            mediaInfo.addSource("SD", url);
            mediaInfo.setUrl(url);
            callback.onParseResult(ParseCallback.ParseResult.PARSE_OK, ParseCallback.ParseError.ERROR_PARSER_NOERROR, mediaInfo, originalUrl);
        }
    }
}
