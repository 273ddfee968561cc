/*
 * Parses the version response into the manager's updateInfo and then signals the check handler.
 * This leaves the check itself to the handler's thread.
 */
package com.braberex.update;

import com.android.volley.Response;

class UpdateDataListener implements Response.Listener<String> {
    
    final UpdateManager manager;

    UpdateDataListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(String result) {
        this.manager.updateInfo = UpdateInfo.parse(result);
        this.manager.checkHandler.sendEmptyMessage(0);
    }
}
