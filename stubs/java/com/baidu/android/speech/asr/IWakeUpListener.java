// Stand-in for the Baidu speech SDK's wake-up listener (com.baidu.android.speech.asr
// .IWakeUpListener), called by WakeUpHelper on the main thread.
package com.baidu.android.speech.asr;

public interface IWakeUpListener {
    void onNewAudioData(short[] audioData, boolean isSpeech);

    /** word is the configured wake word that was heard. */
    void onWakeUp(String word);

    /** errorCode is an android.speech.SpeechRecognizer ERROR_* code. */
    void onError(int errorCode);
}
