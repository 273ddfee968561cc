/*
 * Logs a failed IP-information request with its message and error. Unlike an unusable reply in
 * IpInfoListener, a network error starts no further request.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class IpInfoErrorListener implements Response.ErrorListener {
    final UserManager userManager;

    IpInfoErrorListener(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("UserManager", "mIpRequest callback : "
                + error.getMessage(), error);
    }
}
