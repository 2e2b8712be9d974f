/*
 * Handles the cancel button of the optional update prompt; the click only lets the alert dialog
 * close.
 */
package com.baidu.liteduapp.camera;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {
    final AppUpdateManager manager;

    CancelUpdateListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
