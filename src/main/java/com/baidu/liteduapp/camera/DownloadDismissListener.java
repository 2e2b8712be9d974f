/*
 * Unregisters the dialog's DownloadProgressReceiver when the download dialog closes, whether by a
 * button or by a finish, failure, cancel or cancel-update broadcast.
 */
package com.baidu.liteduapp.camera;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.android.common.logging.Log;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;
    private final DownloadProgressReceiver progressReceiver;
    final AppUpdateManager manager;

    DownloadDismissListener(AppUpdateManager manager, Activity activity, DownloadProgressReceiver progressReceiver) {
        this.manager = manager;
        this.activity = activity;
        this.progressReceiver = progressReceiver;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.i(AppUpdateManager.TAG, "onDismiss");
        // Must be the same activity the receiver was registered on, or unregistering fails.
        activity.unregisterReceiver(progressReceiver);
    }
}
