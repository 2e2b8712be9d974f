/*
 * Logs when the download dialog is cancelled; since that dialog is built non-cancelable, back
 * presses do not trigger it.
 */
package com.baidu.liteduapp.camera;

import android.content.DialogInterface;

import com.baidu.android.common.logging.Log;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final AppUpdateManager manager;

    DownloadCancelListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i(AppUpdateManager.TAG, "onCancel");
    }
}
