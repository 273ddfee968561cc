/*
 * Handles the IP-information reply: when it has a "data" object, its isp, ip and city values go to
 * UserManager.registerUser. Otherwise the request is sent again, sharing one retry budget with
 * parse and encoding failures.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.braberex.net.Logger;

import org.json.JSONObject;

class IpInfoListener implements Response.Listener<JSONObject> {

    final UserManager userManager;

    IpInfoListener(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject dataInfo = response.optJSONObject("data");

            if (dataInfo != null) {
                String isp = dataInfo.optString("isp");
                String ip = dataInfo.optString("ip");
                String area = dataInfo.optString("city");

                userManager.registerUser(ip, isp, area);
            } else if (userManager.ipRetryCount++ < 2) {
                userManager.requestIpInfo();
            }
        } catch (Exception e) {
            Logger.warn("UserManager", "GET_IP_URL parser : " + response.toString());

            if (userManager.ipRetryCount++ < 2) {
                userManager.requestIpInfo();
            }
        }
    }
}
