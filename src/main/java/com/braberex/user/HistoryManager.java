/*
 * Keeps the channel viewing history in a local store and mirrors it to a remote account service,
 * keyed by the user's uid. init loads the store and, once a uid is known, downloads history when
 * the store is empty or uploads it otherwise; sync repeats the upload later. onChannelPlayed
 * schedules message 100 on HistoryHandler, which after the delay calls saveChannelRecord to store
 * the record and move the channel to favorites. init must run before any save, upload or sync,
 * because historyStore is assigned only there.
 */
package com.braberex.user;

import android.content.Context;
import android.os.Handler;

import com.android.volley.toolbox.JsonObjectRequest;
import com.braberex.data.ChannelHistoryDb;
import com.braberex.data.NetworkManager;
import com.braberex.model.Channel;
import com.braberex.model.ChannelManager;
import com.braberex.model.PlayingRecord;
import com.braberex.net.Logger;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryManager {
    private static HistoryManager instance;
    private Handler handler;
    private ChannelHistoryDb historyStore;
    /**
     * In-memory copy of the history: loaded from the store by init and sync, and replaced by a
     * non-empty download.
     */
    LinkedList<PlayingRecord> records;
    /**
     * The last channel passed to onChannelPlayed, with its tag id below; message 100 reads both
     * when it fires. The empty code and -1 mean nothing has been played yet.
     */
    String lastChannel = "";
    int lastTagId = -1;

    private HistoryManager() {
        // The handler uses Handler's no-argument constructor, so it binds to the looper of the
        // thread that first calls getInstance, and that thread must have a looper.
        handler = new HistoryHandler(this);
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * Joins each record's own JSON with commas inside brackets: three records give "[a,b,c]" and
     * an empty list gives "[]".
     */
    private String toJson(LinkedList<PlayingRecord> records) {
        int pos, last = records.size();
        StringBuffer buffer = new StringBuffer();

        buffer.append("[");
        for (pos = 0; pos < last; pos++) {
            PlayingRecord record = records.get(pos);
            buffer.append(record.toJson());
            if (pos != last - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * Reads data.history as an array of objects with code, tagID and lastTime, keeping only
     * records that pass isValid. A missing "data" or "history" throws a NullPointerException,
     * which HistoryDownloadListener catches. Missing item fields become "" or 0 through the opt
     * getters.
     */
    LinkedList<PlayingRecord> parseRecords(JSONObject response) throws Exception {
        LinkedList<PlayingRecord> result = new LinkedList<PlayingRecord>();

        JSONObject data = response.optJSONObject("data");
        JSONArray history = data.optJSONArray("history");

        for (int i = 0; i < history.length(); i++) {
            JSONObject item = history.optJSONObject(i);

            PlayingRecord record = new PlayingRecord();
            record.channelCode = item.optString("code");
            record.tagId = item.optInt("tagID");
            record.lastTime = item.optInt("lastTime");

            if (record.isValid()) {
                result.add(record);
            }
        }

        return result;
    }

    void saveChannelRecord(int tagId, String channel) {
        // Seconds since the epoch, cast to int to match saveRecord's time parameter.
        int time = (int) (System.currentTimeMillis() / 1000);

        saveRecord(tagId, channel, time);

        ChannelManager.getInstance().moveToFavorites(channel);
    }

    /**
     * Writes straight to historyStore, so it throws if init has not yet assigned it; the in-memory
     * records list is not updated here.
     */
    final void saveRecord(int tagId, String channel, int time) {
        Logger.info("history", "save channel :" + channel + " tagId :" + tagId);

        historyStore.saveChannel(channel, tagId, time);
    }

    private LinkedList<PlayingRecord> loadRecords(Context context) {
        return historyStore.getChannelHistory();
    }

    private void uploadRecords() {
        // Callers reach this only with a non-empty records list. The whole JSON array is
        // URL-encoded into a single query parameter of a GET request, while the uid goes in as
        // returned by getUid.
        String watchData = toJson(records);
        String url;
        try {
            url = String.format("http://accounts.example/?" +
                            "service=userService.sethis&" +
                            "watchdata=%s&" +
                            "uid=%s",
                    java.net.URLEncoder.encode(watchData, "UTF-8"),
                    UserManager.getInstance().getUid()
            );

            Logger.debug("history", "upload url" + url);

            // Both upload listeners only log, so success or failure leaves local records as they
            // are.
            JsonObjectRequest request = new JsonObjectRequest(url, null,
                    new HistoryUploadListener(this),
                    new HistoryUploadErrorListener(this)
            );

            NetworkManager.getInstance().getRequestQueue().add(request);
        } catch (UnsupportedEncodingException e) {
            Logger.warn("history", "upload record err: url encode err");
        }
    }

    private void downloadRecords() {
        String url = String.format("http://accounts.example/?" +
                        "service=userService.gethis&" +
                        "uid=%s",
                UserManager.getInstance().getUid()
        );

        Logger.debug("history", "down url" + url);

        // The reply arrives asynchronously in HistoryDownloadListener, which stores it; a failure
        // is only logged.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new HistoryDownloadListener(this),
                new HistoryDownloadErrorListener(this)
        );

        NetworkManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * UserManager calls this both before and after a uid exists. For a new device the first call
     * only loads the store, and the later call from UserIdResponseListener performs the download
     * or upload. Each call reassigns historyStore and prunes invalid rows.
     */
    public void init(Context context) {
        historyStore = ChannelHistoryDb.getInstance(context);
        historyStore.deleteInvalidData();

        records = loadRecords(context);

        if (UserManager.getInstance().isUidLoaded()) {
            if (records.isEmpty()) {
                downloadRecords();
            } else {
                uploadRecords();
            }
        }
    }

    public void onChannelPlayed(Channel channel, int index) {
        String newChannel = channel.code;
        Logger.debug("history", "recordPlayChanel :" + newChannel);

        int tagId = ChannelManager.getInstance().getGroupTagId(index);

        // Replaying the same code does not restart the timer. Switching channels drops any pending
        // save and starts a new delay, so a channel is saved only if no other channel is played
        // before the delay ends.
        if (!lastChannel.equals(newChannel)) {
            lastChannel = newChannel;
            lastTagId = tagId;
            // save the record once the channel has been watched for five minutes
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 5 * 60000);
        }
    }

    /**
     * Hands the in-memory records to ChannelManager as a favorites group and then re-sorts the
     * groups; the store is not reloaded first.
     */
    public void flush() {
        ChannelManager.getInstance().addFavoriteGroup(records);
        ChannelManager.getInstance().sortGroups();
    }

    /**
     * Reloads the store so records saved since init are included. Unlike init, this never
     * downloads: an empty store means nothing is sent.
     */
    public void sync() {
        records = historyStore.getChannelHistory();
        if (!records.isEmpty() && UserManager.getInstance().isUidLoaded()) {
            uploadRecords();
        }
    }
}
