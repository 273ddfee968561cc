/*
 * Receives LibraryManager download events for a VideoParser and logs them; on a successful
 * download it initialises the parser's P2P client and turns P2P on, unless init2 has already done
 * so.
 */
package com.belravex.videoparser;

import android.util.Log;

import com.dranorix.library.LibraryManager;

class VideoParserUpdateListener implements LibraryManager.LibraryUpdateListener {

    final VideoParser parser;

    VideoParserUpdateListener(VideoParser parser) {
        this.parser = parser;
    }

    @Override
    public void onLibraryUpdateStart() {
        Log.i("VideoParser", "onLibraryUpdateStart");
    }

    @Override
    public void onLibraryUpdateProgress(int progress) {
        // Logs only at multiples of ten, for example 0, 10 … 100, to keep the log short.
        if (progress % 10 == 0) {
            Log.i("VideoParser", "onLibraryUpdateProgress " + progress);
        }
    }

    @Override
    public void onLibraryUpdateSuccess() {
        // 下载成功，立马加载
        if (parser.p2pEnabled == false) {
            parser.p2pClient.init(parser.context);
            parser.p2pEnabled = true;
        }
        Log.i("VideoParser", "onLibraryUpdateSuccess");
    }

    @Override
    public void onLibraryUpdateFailed() {
        // 下载失败
        Log.i("VideoParser", "onLibraryUpdateFailed");
    }

    @Override
    public void onLibraryUpdateCancelled() {
        // 下载被取消
        Log.i("VideoParser", "onLibraryUpdateCancelled");
    }

}
