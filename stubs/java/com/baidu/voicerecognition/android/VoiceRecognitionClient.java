// Stand-in for the Baidu voice recognition SDK's online client (com.baidu.voicerecognition
// .android.VoiceRecognitionClient). It hands on to android.speech.SpeechRecognizer, one
// recognizer per session, used on the main thread (where the status listener is called too).
// Status CLIENT_STATUS_UPDATE_RESULTS carries partial texts as a List of String, status
// CLIENT_STATUS_FINISH a List holding one List of Candidate (the alternatives, best first), and
// errors reach onError with the android.speech.SpeechRecognizer ERROR_* code.
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognitionClient {
    public static final int CLIENT_STATUS_FINISH = 5;
    public static final int CLIENT_STATUS_UPDATE_RESULTS = 10;
    public static final int CLIENT_STATUS_ERROR = 65535;

    public interface VoiceClientStatusChangeListener {
        void onClientStatusChange(int status, Object obj);

        void onNetworkStatusChange(int status, Object obj);

        void onError(int error, int subError);
    }

    private static VoiceRecognitionClient instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apiKey;
    private String secretKey;
    /** Used on the main thread only; the recognizer of the latest session. */
    private SpeechRecognizer recognizer;

    private VoiceRecognitionClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        if (instance == null)
            instance = new VoiceRecognitionClient(context);
        return instance;
    }

    /** Kept; Android's recognizer asks for no token. */
    public void setTokenApis(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /**
     * Starts a session on the main thread, ending the one before. Returns 0: the request is taken,
     * and what follows comes to the listener.
     */
    public int startVoiceRecognition(final VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config) {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        if (config.language != null)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, config.language);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recognizer != null)
                    recognizer.destroy();
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                recognizer.setRecognitionListener(new ClientRecognitionListener(listener));
                recognizer.startListening(intent);
            }
        });
        return 0;
    }

    /** Stops recording; what was heard so far is still recognised and reported. */
    public void stopVoiceRecognition() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recognizer != null)
                    recognizer.stopListening();
            }
        });
    }

    private static class ClientRecognitionListener implements RecognitionListener {
        final VoiceClientStatusChangeListener listener;

        ClientRecognitionListener(VoiceClientStatusChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null && !texts.isEmpty())
                listener.onClientStatusChange(CLIENT_STATUS_UPDATE_RESULTS, texts);
        }

        @Override
        public void onResults(Bundle results) {
            List<Candidate> candidates = new ArrayList<>();
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null) {
                for (String text : texts)
                    candidates.add(new Candidate(text));
            }
            List<List<Candidate>> sentences = new ArrayList<>();
            sentences.add(candidates);
            listener.onClientStatusChange(CLIENT_STATUS_FINISH, sentences);
        }

        /** Android gives one code, so there is no finer sub-error. */
        @Override
        public void onError(int error) {
            listener.onError(error, 0);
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
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
