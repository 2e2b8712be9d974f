/*
 * Handles the cancel-download button by asking the update client to cancel the download id learned
 * from status broadcasts, skipping the call while the id is still -1.
 */
package com.baidu.liteduapp.camera;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final AppUpdateManager manager;

    CancelDownloadListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(manager.downloadId != -1) {
            manager.clientUpdater.cancelDownload(manager.downloadId);
        }
    }
}
