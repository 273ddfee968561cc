/*
 * Reads data.uid from the registration reply sent by UserManager.registerUser and only logs it.
 * The uid UserManager already holds is not replaced, and the get calls throw on a missing key.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.braberex.net.Logger;

import org.json.JSONObject;

class UploadInfoListener implements Response.Listener<JSONObject> {

    final UserManager userManager;

    UploadInfoListener(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject dataInfo = response.getJSONObject("data");
            String uid = dataInfo.getString("uid");
            Logger.debug("UserManager", "uploadUserInfo2 : " + uid);
        } catch (Exception e) {
            // a response without a uid is ignored
        }
    }
}
