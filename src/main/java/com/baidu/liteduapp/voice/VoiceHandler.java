package com.baidu.liteduapp.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs on the voice thread, so controller state is changed from one thread only.
 */
class VoiceHandler extends Handler {
    final VoiceController controller;

    public VoiceHandler(VoiceController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("eyevoice", "handleMessage with " + msg.what);
        switch (msg.what) {
            case 1:
                // Wake-up starts only when both modes are idle, so duplicate 1 messages do
                // nothing.
                if (!controller.wakeUpActive) {
                    if (!controller.recognizing) {
                        controller.startWakeup();
                    }
                }
                break;

            case 2:
                if (controller.wakeUpActive) {
                    controller.wakeUpHelper.cancel();
                    controller.wakeUpActive = false;
                }
                controller.stopOnlineRecognition();
                break;

            case 3:
                if (controller.wakeUpActive) {
                    controller.wakeUpHelper.cancel();
                    controller.wakeUpActive = false;
                }
                // A second 3 while already recognizing is ignored.
                if (!controller.recognizing) {
                    controller.startOnlineRecognition();
                }
                break;

            case 4:
                controller.stopOnlineRecognition();
                break;

            case 5:
                // Timeout: failure prompt, then stop. Wake-up is restarted directly here rather
                // than through message 1.
                controller.playPrompt(3);
                controller.stopOnlineRecognition();
                controller.startWakeup();
                break;
        }
    }
}
