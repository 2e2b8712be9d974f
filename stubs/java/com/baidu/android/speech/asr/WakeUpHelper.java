// Stand-in for the Baidu speech SDK's wake-up engine (com.baidu.android.speech.asr.WakeUpHelper).
// It hands on to android.speech.SpeechRecognizer: it listens, and reports a wake-up when the heard
// text contains one of the wake words it was given. SpeechRecognizer must be used on the main
// thread, so every call is posted there and the listener is called there.
package com.baidu.android.speech.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.baidu.android.speech.asr.audiosource.RecorderAudioSource;

import java.util.ArrayList;

public class WakeUpHelper {
    /** Bundle key of the wake words, an ArrayList of String. */
    private static final String WAKE_UP_WORDS = "com.baidu.easr.WAKE_UP_WORDS";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Used on the main thread only; null when not listening. */
    private SpeechRecognizer recognizer;

    public WakeUpHelper(Context context) {
        this.context = context;
    }

    /** Listens until cancel(), through wake-ups and silences alike. */
    public void startListening(RecorderAudioSource audioSource, final IWakeUpListener listener, Bundle args) {
        final ArrayList<String> words = args.getStringArrayList(WAKE_UP_WORDS);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRecognizer();
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                recognizer.setRecognitionListener(new WakeUpRecognitionListener(recognizer, listener, words));
                recognizer.startListening(newIntent());
            }
        });
    }

    public void cancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRecognizer();
            }
        });
    }

    private void stopRecognizer() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    private Intent newIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        return intent;
    }

    private class WakeUpRecognitionListener implements RecognitionListener {
        final SpeechRecognizer owner;
        final IWakeUpListener listener;
        final ArrayList<String> words;

        WakeUpRecognitionListener(SpeechRecognizer owner, IWakeUpListener listener, ArrayList<String> words) {
            this.owner = owner;
            this.listener = listener;
            this.words = words;
        }

        /** Only the recognizer still listening counts; a cancelled one's late calls are dropped. */
        private boolean current() {
            return owner == recognizer;
        }

        @Override
        public void onResults(Bundle results) {
            if (!current())
                return;
            String heard = wakeWordIn(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
            // Listening goes on until cancel(), so a phrase without the wake word is not the end.
            recognizer.startListening(newIntent());
            if (heard != null)
                listener.onWakeUp(heard);
        }

        /** The first wake word that one of the heard texts contains, or null. */
        private String wakeWordIn(ArrayList<String> texts) {
            if (texts == null || words == null)
                return null;
            for (String text : texts) {
                for (String word : words) {
                    if (text != null && text.contains(word))
                        return word;
                }
            }
            return null;
        }

        @Override
        public void onError(int error) {
            if (!current())
                return;
            // Silence or speech without a match just means listening again.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                recognizer.startListening(newIntent());
                return;
            }
            stopRecognizer();
            listener.onError(error);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
