/*
 * Completes first-time registration: a non-empty data.uid is marked loaded and saved in memory and
 * in preferences. HistoryManager.init and the IP refresh then run, in that order.
 */
package com.braberex.user;

import android.text.TextUtils;

import com.android.volley.Response;
import com.braberex.net.Logger;

import org.json.JSONObject;

class UserIdResponseListener implements Response.Listener<JSONObject> {

    final UserManager userManager;

    UserIdResponseListener(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void onResponse(JSONObject response) {
        String uid = null;
        // The get calls throw on a missing key, leaving uid null; the failure is logged and
        // nothing else changes.
        try {
            JSONObject dataInfo = response.getJSONObject("data");
            uid = dataInfo.getString("uid");
        } catch (Exception e) {
            Logger.warn("UserManager", "mLoginRequest parser : " + response.toString());
        }

        if (!TextUtils.isEmpty(uid)) {
            Logger.info("UserManager", "get uid : " + uid);

            // This must precede HistoryManager.init, which checks it to choose between download
            // and upload.
            userManager.uidLoaded = true;

            userManager.uid = uid;
            userManager.saveUid(userManager.uid);

            HistoryManager.getInstance().init(userManager.context);

            userManager.refreshIpInfoIfStale();
        }
    }
}
