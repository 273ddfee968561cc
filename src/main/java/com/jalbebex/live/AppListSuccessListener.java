/*
 * Handles the app-list response queued at startup: it logs success, then passes the raw string
 * body and the activity's PackageManager to the AppStoreManager held in
 * StartupActivity.appManager.
 */
package com.jalbebex.live;

import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.braberex.net.Logger;

class AppListSuccessListener implements Response.Listener<String> {

    final StartupActivity activity ;

    AppListSuccessListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onResponse(String response) {

        Logger.info("StartupActivity", "get applist success");
        PackageManager pm = activity.getPackageManager() ;
        // appManager is assigned in initSdk, which onCreate runs before startRequests queues this
        // request, so it is set when the response arrives.
        activity.appManager.parseAppList(pm, response) ;
    }
}
