/*
 * Receives callbacks from the com.baidu.android.speech.asr recognizer and passes the first result
 * to VoiceController. Partial lists become partial broadcasts, and final lists become final
 * broadcasts plus feature matching. Final results and errors both queue a stop and then a wake-up
 * on the controller's handler. The other callbacks only log.
 */
package com.baidu.liteduapp.voice;

import android.os.Bundle;
import android.util.Log;

import com.baidu.android.speech.asr.IRecognitionListener;
import com.baidu.android.speech.asr.RecognitionResult;

import java.util.List;

class RecognitionCallback implements IRecognitionListener {
    final VoiceController controller;

    RecognitionCallback(VoiceController controller) {
        this.controller = controller;
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d("eyevoice", "onBeginningOfSpeech");
    }

    @Override
    public void onEndOfSpeech() {
        Log.d("eyevoice", "onEndOfSpeech");
    }

    @Override
    public void onError(int errorCode) {
        Log.d("eyevoice", "onError with " + errorCode);
        // Stop is queued before wake-up, so wake-up is re-armed only after recognition has
        // stopped.
        controller.handler.sendEmptyMessage(VoiceController.MSG_STOP_RECOGNITION);
        controller.handler.sendEmptyMessage(VoiceController.MSG_START_WAKE_UP);
        // The error broadcast follows the queued messages, so receivers may get it before or after
        // the handler has stopped recognition.
        controller.sendErrorResult(errorCode);
    }

    @Override
    public void onNewAudioData(short[] audioData, boolean partialResult) {
        Log.d("eyevoice", "onNewAudioData");
    }

    @Override
    public void onPartialResults(List<RecognitionResult> results) {
        // The ternary guards against a null or empty list, so the log shows an empty string
        // instead of failing.
        Log.d("eyevoice", "onPartialResults with " + ((results != null && results.size() > 0) ? (results.get(0).originalResult) : ""));
        if (results != null && results.size() > 0) {
            // Only the first entry is used. sendPartialResult then drops it if its text matches
            // the previous partial.
            controller.sendPartialResult(results.get(0));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle param) {
        Log.d("eyevoice", "onReadyForSpeech");
    }

    @Override
    public void onResults(List<RecognitionResult> results) {
        Log.d("eyevoice", "onResults with " + ((results != null && results.size() > 0) ? (results.get(0).originalResult) : ""));
        if (results != null && results.size() > 0) {
            // Only the first entry of the list is broadcast and matched.
            controller.sendRecognitionResult(results.get(0));
        }

        // Stop and wake-up are queued even when results is null or empty, so a session always ends
        // here.
        controller.handler.sendEmptyMessage(VoiceController.MSG_STOP_RECOGNITION);
        controller.handler.sendEmptyMessage(VoiceController.MSG_START_WAKE_UP);
    }

    @Override
    public void onVoiceLevelChanged(int volume) {
        Log.d("eyevoice", "onVoiceLevelChanged with " + volume);
    }
}
