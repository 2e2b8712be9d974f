package com.baidu.liteduapp.service;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Engine callbacks. Only finish and error change state; the rest just log.
 */
class TtsSynthesizerListener implements SpeechSynthesizerListener {

    final TtsManager manager;

    TtsSynthesizerListener(TtsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        android.util.Log.d(TtsManager.TAG, "onError"+" : "+speechError);
        manager.speaking = false;
    }

    @Override
    public void onSpeechFinish(String s) {
        // Also clears speaking, so isSpeaking() turns false once playback ends.
        android.util.Log.d(TtsManager.TAG, "onSpeechFinish");
        manager.speaking = false;
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
        android.util.Log.d(TtsManager.TAG, "onSpeechProgressChanged");
    }

    @Override
    public void onSpeechStart(String s) {
        android.util.Log.d(TtsManager.TAG, "onSpeechStart");
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        android.util.Log.d(TtsManager.TAG, "onSynthesizeDataArrived");
    }

    @Override
    public void onSynthesizeFinish(String s) {
        android.util.Log.d(TtsManager.TAG, "onSynthesizeFinish");
    }

    @Override
    public void onSynthesizeStart(String s) {
        android.util.Log.d(TtsManager.TAG, "onSynthesizeStart");
    }
}
