/*
 * Acts on an update check result on the manager's handler. A status of 1 opens the update prompt,
 * any other status toasts that the app is current when asked to, and a null result does nothing.
 */
package com.baidu.liteduapp.camera;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;

class UpdateResultTask implements Runnable {
    final UpdateCallback callback;
    private final ClientUpdateInfo updateInfo;
    private final Activity activity;
    private final boolean showToastIfLatest;

    UpdateResultTask(UpdateCallback callback, ClientUpdateInfo updateInfo, Activity activity, boolean showToastIfLatest) {
        this.callback = callback;
        this.updateInfo = updateInfo;
        this.activity = activity;
        this.showToastIfLatest = showToastIfLatest;
    }

    @Override
    public void run() {
        if (null != updateInfo) {
            try {
                // Example: "1" opens the prompt, while "0" or empty goes to the toast branch. A
                // non-numeric status makes Integer.valueOf throw, and the catch prints it with
                // neither dialog nor toast.
                if (!TextUtils.isEmpty(updateInfo.mStatus)
                        && Integer.valueOf(updateInfo.mStatus).intValue() == 1) {
                    callback.manager.showUpdateDialog(activity, callback.manager.handler, updateInfo);
                } else {
                    if (showToastIfLatest) {
                        Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
