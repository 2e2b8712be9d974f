/*
 * A named looper thread that backs VoiceHandler; VoiceController starts it before taking its
 * looper.
 */
package com.baidu.liteduapp.voice;

import android.os.HandlerThread;

class VoiceHandlerThread extends HandlerThread {
    final VoiceController controller;

    public VoiceHandlerThread(VoiceController controller, String name) {
        super(name);
        this.controller = controller;
    }
}
