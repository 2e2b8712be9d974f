/*
 * Turns status callbacks from the online recognition client into VoiceController actions. Final
 * text is broadcast and matched against feature names, and partial text is broadcast and matched
 * too. Errors play the failure prompt and schedule a stop, then a wake-up restart, on the
 * controller's handler thread. Every handler-bound step is posted as a message, so recognition
 * state changes only on that thread.
 */
package com.baidu.liteduapp.voice;

import android.util.Log;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionClient.VoiceClientStatusChangeListener;

/**
 * CLIENT_STATUS_FINISH carries final text and CLIENT_STATUS_UPDATE_RESULTS carries updated text.
 * CLIENT_STATUS_ERROR is logged as an error. All other statuses are ignored.
 */
class ClientStatusCallback implements VoiceClientStatusChangeListener {
    /**
     * Shared controller whose handler, flags and broadcast methods every callback here uses.
     */
    final VoiceController controller;

    ClientStatusCallback(VoiceController controller) {
        this.controller = controller;
    }

    @Override
    public void onClientStatusChange(int status, Object obj) {
        // Status codes other than the three cases fall through the switch with no effect.
        switch (status) {
            case VoiceRecognitionClient.CLIENT_STATUS_FINISH:
                // A null return means the payload held no usable text, so nothing is sent and no
                // stop or wake-up is queued for that finish.
                String result = controller.extractResultText(obj);
                if (result != null) {
                    Log.d("eyevoice", "Online recognition with " + result);
                    // sendFinalResult may dispatch a feature and set resultSent, which the next
                    // check reads right away.
                    controller.sendFinalResult(result, 1.0f);
                    // The failure prompt is for text that named no feature.
                    if (!controller.resultSent) {
                        controller.playPrompt(VoiceController.VOICE_MODE_VOICE_FAIL);
                    }
                    // Stop is posted before wake-up so the handler clears recognizing first;
                    // otherwise MSG_START_WAKE_UP would see recognition still active and do
                    // nothing.
                    controller.handler.sendEmptyMessage(VoiceController.MSG_STOP_RECOGNITION);
                    controller.handler.sendEmptyMessage(VoiceController.MSG_START_WAKE_UP);
                }
                break;

            case VoiceRecognitionClient.CLIENT_STATUS_UPDATE_RESULTS:
                Log.d("eyevoice", "CLIENT_STATUS_UPDATE_RESULTS");
                String partialResult = controller.extractResultText(obj);
                if (partialResult != null) {
                    Log.d("eyevoice", "Online recognition CLIENT_STATUS_UPDATE_RESULTS " + partialResult);
                    controller.sendPartialText(partialResult, 1.0f);
                }
                break;

            case VoiceRecognitionClient.CLIENT_STATUS_ERROR:
                Log.d("eyevoice", "Online recognition CLIENT_STATUS_ERROR");
                controller.playPrompt(VoiceController.VOICE_MODE_VOICE_FAIL);
                // Removing pending copies before re-posting leaves one stop and one wake-up
                // queued. The 100 ms and 200 ms delays keep stop ahead of wake-up.
                controller.handler.removeMessages(VoiceController.MSG_STOP_RECOGNITION);
                controller.handler.sendEmptyMessageDelayed(VoiceController.MSG_STOP_RECOGNITION, 100);
                controller.handler.removeMessages(VoiceController.MSG_START_WAKE_UP);
                controller.handler.sendEmptyMessageDelayed(VoiceController.MSG_START_WAKE_UP, 200);
                // The broadcast carries the status constant itself as its code.
                controller.sendErrorResult(status);
                break;
        }
    }

    @Override
    public void onError(int error, int subError) {
        Log.d("eyevoice", "Online Recognition onError");
        controller.playPrompt(VoiceController.VOICE_MODE_VOICE_FAIL);
        controller.handler.removeMessages(VoiceController.MSG_STOP_RECOGNITION);
        controller.handler.sendEmptyMessageDelayed(VoiceController.MSG_STOP_RECOGNITION, 100);
        controller.handler.removeMessages(VoiceController.MSG_START_WAKE_UP);
        controller.handler.sendEmptyMessageDelayed(VoiceController.MSG_START_WAKE_UP, 200);
        controller.sendErrorResult(error);
    }

    @Override
    public void onNetworkStatusChange(int status, Object statuInfoObj) {
        // Network status is only logged and changes no state.
        Log.d("eyevoice", "onNetworkStatusChange with " + status);
    }
}
