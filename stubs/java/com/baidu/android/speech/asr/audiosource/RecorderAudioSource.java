// Stand-in for the Baidu speech SDK's microphone audio source (com.baidu.android.speech.asr
// .audiosource.RecorderAudioSource). It only names the microphone: the android.speech
// SpeechRecognizer that WakeUpHelper hands on to records from it itself.
package com.baidu.android.speech.asr.audiosource;

public class RecorderAudioSource {
}
