/*
 * Receives ApkDownloadTask's messages on the handler's looper. It throttles progress logging, logs
 * failure, and on success saves the downloaded version before showing the install dialog.
 */
package com.braberex.update;

import android.os.Handler;
import android.os.Message;

import com.braberex.net.Logger;

class UpdateProgressHandler extends Handler {
    final UpdateManager manager;
    

    UpdateProgressHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ApkDownloadTask.DownloadProgress progress = (ApkDownloadTask.DownloadProgress) msg.obj;
                // Logs only when the percent changed and is a multiple of 5. For example, 23 is
                // skipped, and 25 is logged once even if several chunks report 25.
                if (progress.getPercent() != manager.downloadProgress && progress.getPercent() % 5 == 0) {
                    manager.downloadProgress = progress.getPercent();
                    Logger.warn("UpdateManager", "Downloading progress : " + manager.downloadProgress
                            + " size : " + progress.getDownloadedSize() + "/"
                            + progress.getTotalSize());
                    return;
                }
                return;
            case UpdateManager.DOWNLOAD_FAILED:
                Logger.warn("UpdateManager", "Download file failed.");
                return;
            case UpdateManager.DOWNLOAD_SUCCESS:
                manager.saveDownloadVersion();
                Logger.warn("UpdateManager", "Download file success.");
                manager.showUpdateDialog();
                return;
            default:
                return;
        }
    }
}
