/*
 * Keeps one download dialog in step with update broadcasts while it is open. Progress broadcasts
 * rewrite the percentage message. A finished download closes an optional dialog but leaves a
 * forced one showing a done message. A cancelled or failed download, or a cancel-update broadcast,
 * closes it. Any exception is caught and printed, so a bad broadcast is only logged.
 */
package com.baidu.liteduapp.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.liteduapp.update.LCUpdaterHelper;

class DownloadProgressReceiver extends BroadcastReceiver {

    private Handler handler;
    /**
     * Package-visible because ProgressMessageTask writes its message.
     */
    AlertDialog dialog;
    final AppUpdateManager manager;

    public DownloadProgressReceiver(AppUpdateManager manager, Activity activity, Handler handler, AlertDialog dialog) {
        this.manager = manager;

        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (LCUpdaterHelper.BROADCAST_UPDATE_PROGRESS_CHANGE.equals(action)) {
                int progress = intent.getIntExtra("progress", 0);

                // Set now, in broadcast order: a posted progress could land after the finished
                // message below. A missing progress extra shows 0%.
                new ProgressMessageTask(this, progress).run();
            } else if (LCUpdaterHelper.BROADCAST_UPDATE_STATUS_CHANGE.equals(action)) {
                Download download = (Download) intent.getSerializableExtra("download");
                // A missing download extra makes getState throw, and the catch below prints it.
                if (DownloadState.FINISH == download.getState()) {
                    // With a forced update the dialog has no button to leave it, so it stays open
                    // showing the done message.
                    if(manager.forceUpdate) {
                        dialog.setMessage("下载完成");
                    } else {
                        dialog.dismiss();
                    }
                } else if (DownloadState.DOWNLOADING == download.getState() 
                        || DownloadState.PAUSE == download.getState()) {
                } else if (DownloadState.CANCEL == download.getState()
                        || DownloadState.FAILED == download.getState()) {
                    dialog.dismiss();
                }
            } else if (LCUpdaterHelper.BROADCAST_UPDATE_STATUS_MERGE.equals(action)) {
            } else if (LCUpdaterHelper.BROADCAST_CANCEL_UPDATE.equals(action)) {
                // Dismissing fires DownloadDismissListener, which unregisters this receiver.
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }
}
