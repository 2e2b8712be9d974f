// Stand-in for the Baidu speech SDK's recognition result (com.baidu.android.speech.asr
// .RecognitionResult): the heard text and how sure the recogniser is of it.
package com.baidu.android.speech.asr;

public class RecognitionResult {
    public String originalResult;
    public float confidenceScore;
}
