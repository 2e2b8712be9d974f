package com.baidu.liteduapp.voice;

import android.util.Log;

import com.baidu.android.speech.asr.IWakeUpListener;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;

/**
 * Only the exact configured wake-up word counts. It posts MSG_START_RECOGNITION, so recognition starts on the
 * handler thread, which also cancels wake-up. Audio data and errors are ignored.
 */
class WakeUpCallback implements IWakeUpListener {
    final VoiceController controller;

    WakeUpCallback(VoiceController controller) {
        this.controller = controller;
    }

    @Override
    public void onNewAudioData(short[] audioData, boolean isSpeech) {
    }

    @Override
    public void onWakeUp(String result) {
        if (result != null && result.equals(DuEyeApplication.getContext().getString(R.string.str_wake_up_hello_baidu))) {
            Log.d("eyevoice", "onWakeUp with hello baidu");
            controller.handler.sendEmptyMessage(VoiceController.MSG_START_RECOGNITION);
        }
    }

    @Override
    public void onError(int errorCode) {
    }
}
