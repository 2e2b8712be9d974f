/*
 * Handles the background-download button; it does nothing beyond the alert dialog closing itself
 * after the click.
 */
package com.baidu.liteduapp.camera;

import android.content.DialogInterface;

class BackgroundDownloadListener implements DialogInterface.OnClickListener {
    final AppUpdateManager manager;

    BackgroundDownloadListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
