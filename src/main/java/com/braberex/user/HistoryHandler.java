/*
 * When message 100 is delivered, saves the channel code and tag id that
 * HistoryManager.onChannelPlayed last stored. Both values are read at delivery time, and other
 * message codes are ignored.
 */
package com.braberex.user;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler {
    final HistoryManager history;

    HistoryHandler(HistoryManager history) {
        this.history = history;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                history.saveChannelRecord(
                        history.lastTagId,
                        history.lastChannel);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
