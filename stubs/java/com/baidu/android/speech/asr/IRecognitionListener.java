// Stand-in for the Baidu speech SDK's local recognition listener (com.baidu.android.speech.asr
// .IRecognitionListener). The app implements it, but nothing in the built app hands one to the
// SDK, so the stand-in never calls it.
package com.baidu.android.speech.asr;

import android.os.Bundle;

import java.util.List;

public interface IRecognitionListener {
    void onReadyForSpeech(Bundle param);

    void onBeginningOfSpeech();

    void onVoiceLevelChanged(int volume);

    void onNewAudioData(short[] audioData, boolean partialResult);

    void onEndOfSpeech();

    void onPartialResults(List<RecognitionResult> results);

    void onResults(List<RecognitionResult> results);

    void onError(int errorCode);
}
