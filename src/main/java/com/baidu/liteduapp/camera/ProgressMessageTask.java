/*
 * Writes the percentage into the receiver's dialog; progress 42 gives a message ending in 42%. The
 * receiver runs it in place.
 */
package com.baidu.liteduapp.camera;

class ProgressMessageTask implements Runnable {
    final DownloadProgressReceiver receiver;
    
    private final int progress;

    ProgressMessageTask(DownloadProgressReceiver receiver, int progress) {
        this.receiver = receiver;
        this.progress = progress;
    }

    @Override
    public void run() {
        receiver.dialog.setMessage("下载进度：" + progress + "%");
    }
}
