/*
 * Handles the upgrade button. It opens the download dialog with the force flag set by
 * showUpdateDialog, then asks the update client to download the chosen update.
 */
package com.baidu.liteduapp.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private final ClientUpdateInfo updateInfo;
    private final Activity activity;
    private final Handler handler;
    final AppUpdateManager manager;

    UpdateConfirmListener(AppUpdateManager manager, ClientUpdateInfo updateInfo, Activity activity,
            Handler handler) {
        this.manager = manager;
        // Kept from the prompt so the download starts the exact update the user accepted.
        this.updateInfo = updateInfo;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's receiver is registered first, so a quick download's broadcasts reach it.
        manager.showDownloadDialog(activity, handler, manager.forceUpdate);
        manager.clientUpdater.startDownload(updateInfo, null, AppUpdateManager.downloadPath);
    }
}
