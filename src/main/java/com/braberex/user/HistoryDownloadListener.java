/*
 * Turns a history download reply into records through HistoryManager.parseRecords. When at least
 * one valid record comes back, it replaces the manager's in-memory list and writes each record to
 * the local store.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.braberex.model.PlayingRecord;
import com.braberex.net.Logger;

import java.util.LinkedList;

import org.json.JSONObject;

class HistoryDownloadListener implements Response.Listener<JSONObject> {

    final HistoryManager history;

    HistoryDownloadListener(HistoryManager history) {
        this.history = history;
    }

    @Override
    public void onResponse(JSONObject response) {
        LinkedList<PlayingRecord> records = null;

        // A parse failure, such as a reply without a "data" object, is only logged; records then
        // stays null and nothing below runs.
        try {
            records = history.parseRecords(response);
        } catch (Exception e) {
            Logger.warn("history", "down record parser error");
        }

        // An empty result keeps the existing list, so this listener never clears local history.
        if (records != null && !records.isEmpty()) {
            history.records = records;

            for (PlayingRecord record : records) {
                history.saveRecord(record.tagId, record.channelCode, record.lastTime);
            }
        }
    }
}
