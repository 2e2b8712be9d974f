/*
 * Shows a long verification-failed toast with the manager's context when DownloadStatusReceiver
 * posts it to the manager's handler.
 */
package com.baidu.liteduapp.camera;

import android.widget.Toast;

class RsaFailToastTask implements Runnable {
    final DownloadStatusReceiver receiver;

    RsaFailToastTask(DownloadStatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Toast.makeText(receiver.manager.context, "安装包验证失败", Toast.LENGTH_LONG).show();
    }
}
