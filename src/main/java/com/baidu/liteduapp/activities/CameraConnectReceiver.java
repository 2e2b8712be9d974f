package com.baidu.liteduapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Switches the main screen between the external camera and the built-in one on CAMERA_CONNECT
 * and CAMERA_DISCONNECT.
 */
class CameraConnectReceiver extends BroadcastReceiver {
    final MainActivity activity;

    CameraConnectReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateCameraState("android.intent.action.CAMERA_CONNECT".equals(intent.getAction()));
    }
}
