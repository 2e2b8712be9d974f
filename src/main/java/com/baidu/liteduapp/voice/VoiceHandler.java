/*
 * Runs the voice state machine on the controller's looper thread, one message at a time. Each
 * start case checks the controller's flags so duplicate or late messages do nothing. The stop
 * paths always run stopOnlineRecognition, which also clears the pending timeout. Because callbacks
 * post stop before wake-up, the two run in that order here.
 */
package com.baidu.liteduapp.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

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
            case VoiceController.MSG_START_WAKE_UP:
                // Wake-up starts only when both modes are idle, so duplicate start messages do
                // nothing.
                if (!controller.wakeUpActive) {
                    if (!controller.recognizing) {
                        controller.startWakeup();
                    }
                }
                break;

            // Stops both modes; this is the message cancelVoice queues after clearing the queue.
            case VoiceController.MSG_STOP_WAKE_UP:
                if (controller.wakeUpActive) {
                    controller.wakeUpHelper.cancel();
                    controller.wakeUpActive = false;
                }
                controller.stopOnlineRecognition();
                break;

            // Wake-up is cancelled before recognition starts, and the flag is cleared even if
            // recognition is already running.
            case VoiceController.MSG_START_RECOGNITION:
                if (controller.wakeUpActive) {
                    controller.wakeUpHelper.cancel();
                    controller.wakeUpActive = false;
                }
                // A second start while already recognizing is ignored.
                if (!controller.recognizing) {
                    controller.startOnlineRecognition();
                }
                break;

            case VoiceController.MSG_STOP_RECOGNITION:
                // Safe to repeat; stopOnlineRecognition does nothing except remove the timeout
                // when recognition is not active.
                controller.stopOnlineRecognition();
                break;

            case VoiceController.MSG_RESTART_WAKE_UP:
                // Timeout: failure prompt, then stop. Wake-up is restarted directly here rather
                // than through MSG_START_WAKE_UP.
                controller.playPrompt(VoiceController.VOICE_MODE_VOICE_FAIL);
                controller.stopOnlineRecognition();
                controller.startWakeup();
                break;
        }
    }
}
