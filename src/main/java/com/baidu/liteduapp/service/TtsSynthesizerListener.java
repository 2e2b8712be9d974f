/*
 * Engine listener that keeps TtsManager.speaking in step with actual playback. onError and
 * onSpeechFinish clear the flag; the other callbacks only log. TtsHandler sets the flag after each
 * speak, and together these let isSpeaking and MSG_CANCEL tell whether there is playback to stop.
 */
package com.baidu.liteduapp.service;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

class TtsSynthesizerListener implements SpeechSynthesizerListener {

    final TtsManager manager;

    TtsSynthesizerListener(TtsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        Log.d(TtsManager.TAG, "onError"+" : "+speechError);
        // Clearing on error as well as on finish keeps a failed utterance from leaving the flag
        // stuck at true.
        manager.speaking = false;
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.d(TtsManager.TAG, "onSpeechFinish");
        manager.speaking = false;
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        Log.d(TtsManager.TAG, "onSpeechProgressChanged");
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        Log.d(TtsManager.TAG, "onSpeechStart");
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress) {
        Log.d(TtsManager.TAG, "onSynthesizeDataArrived");
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        Log.d(TtsManager.TAG, "onSynthesizeFinish");
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        Log.d(TtsManager.TAG, "onSynthesizeStart");
    }
}
