/*
 * Long-lived listener for the update broadcasts, registered by AppUpdateManager for its whole
 * life. It records each download's id on the manager so the cancel paths know what to cancel. It
 * clears the update notification when a download finishes or is cancelled, and answers
 * cancel-update by cancelling the known download. When the package check fails, it shows a toast
 * through the manager's handler. Progress and merge actions are only logged.
 */
package com.baidu.liteduapp.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.common.logging.Log;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.liteduapp.update.LCUpdaterHelper;

class DownloadStatusReceiver extends BroadcastReceiver {
    final AppUpdateManager manager;

    public DownloadStatusReceiver(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(LCUpdaterHelper.BROADCAST_UPDATE_PROGRESS_CHANGE.equals(action)) {
            int progress = intent.getIntExtra("progress", 0);
            Log.e(AppUpdateManager.TAG, "progress :" + progress);
        } else if(LCUpdaterHelper.BROADCAST_UPDATE_STATUS_CHANGE.equals(action)) {
            Download download = (Download) intent.getSerializableExtra("download");
            // Overwritten on every status broadcast, so the newest download's id is the one later
            // cancelled.
            manager.downloadId = download.mId;
            Log.d(AppUpdateManager.TAG, "download state : " + download.getState());
            if(DownloadState.FINISH == download.getState()) {
                manager.cancelNotification();
            } else if(DownloadState.DOWNLOADING == download.getState() || DownloadState.PAUSE == download.getState()) {
            } else if(DownloadState.CANCEL == download.getState()) {
                manager.cancelNotification();
            }
        } else if(LCUpdaterHelper.BROADCAST_UPDATE_STATUS_MERGE.equals(action)) {
            Download download = (Download) intent.getSerializableExtra("download");
            Log.d("lyl", "STATUS_MERGE >>>  " + download.getState());
        } else if(LCUpdaterHelper.BROADCAST_CANCEL_UPDATE.equals(action)) {
            if(manager.downloadId != -1) {
                manager.clientUpdater.cancelDownload(manager.downloadId);
            }
        } else if(LCUpdaterHelper.BROADCAST_RSA_STATUS_FAIL.equals(action)) {
            Log.w(AppUpdateManager.TAG, "rsa status fail!");
            // The toast is built in RsaFailToastTask when the manager's handler runs it.
            manager.handler.post(new RsaFailToastTask(this));
        }
    }
}
