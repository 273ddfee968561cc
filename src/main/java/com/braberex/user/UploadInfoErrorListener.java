/*
 * Logs a failed device registration sent by UserManager.registerUser, with its message and error.
 * Nothing is retried and no user state changes.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class UploadInfoErrorListener implements Response.ErrorListener {
    final UserManager userManager;

    UploadInfoErrorListener(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("UserManager", "mLoginRequest callback : "
                + error.getMessage(), error);
    }
}
