/*
 * Runs on the Handler's looper after update data arrives. It ends quietly when parsing yielded
 * nothing. For a newer version, it shows the install dialog if a matching apk is already on disk,
 * and otherwise starts a download.
 */
package com.braberex.update;

import android.os.Handler;
import android.os.Message;

class UpdateCheckHandler extends Handler {
    
    final UpdateManager manager;

    UpdateCheckHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message m) {
        if (manager.updateInfo == null) {
            return;
        }
        if (manager.isNewVersion()) {
            if (manager.isApkDownloaded()) {
                manager.showUpdateDialog();
                return;
            }
            new ApkDownloadTask(manager.context, manager.updateInfo, manager.downloadHandler).start();
        }
    }
}
