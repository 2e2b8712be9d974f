/*
 * A singleton that switches between wake-word listening and online recognition, with all
 * transitions done by VoiceHandler on one dedicated thread. Public request methods and recognizer
 * callbacks only post messages, and the handler reads the wakeUpActive and recognizing flags to
 * ignore duplicates. Recognized text, partial or final, is broadcast and then matched against
 * registered feature names. The first match plays the success prompt, sends the controller back to
 * wake-up and dispatches that feature. resultSent limits this to one dispatch per recognition
 * session.
 */
package com.baidu.liteduapp.voice;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.android.speech.asr.IRecognitionListener;
import com.baidu.android.speech.asr.IWakeUpListener;
import com.baidu.android.speech.asr.RecognitionResult;
import com.baidu.android.speech.asr.WakeUpHelper;
import com.baidu.android.speech.asr.audiosource.RecorderAudioSource;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.feature.FeatureRegister;
import com.baidu.liteduapp.feature.base.FeatureItem;
import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionClient.VoiceClientStatusChangeListener;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.util.ArrayList;
import java.util.List;

public class VoiceController {
    /** Handler message codes. */
    static final int MSG_START_WAKE_UP = 1;
    static final int MSG_STOP_WAKE_UP = 2;
    static final int MSG_START_RECOGNITION = 3;
    static final int MSG_STOP_RECOGNITION = 4;
    static final int MSG_RESTART_WAKE_UP = 5;

    /** Prompt types of playPrompt. */
    static final int VOICE_MODE_WAKE_UP = 1;
    static final int VOICE_MODE_VOICE_SUC = 2;
    static final int VOICE_MODE_VOICE_FAIL = 3;

    /**
     * Created lazily under the class lock in getInstance, so only one controller and one voice
     * thread exist.
     */
    private static VoiceController instance;

    private VoiceHandlerThread voiceThread;
    /**
     * Bound to voiceThread's looper, so posted messages run one at a time, in order, on that
     * thread.
     */
    Handler handler;

    WakeUpHelper wakeUpHelper;

    /**
     * True from startWakeup until wake-up is cancelled.
     */
    boolean wakeUpActive = false;
    /**
     * Set at the end of startOnlineRecognition and cleared by stopOnlineRecognition once the
     * client is stopped.
     */
    boolean recognizing = false;
    /**
     * Reset when each online session starts and set when text matches a feature, so later partial
     * or final text in the same session dispatches nothing.
     */
    boolean resultSent = false;

    private MediaPlayer mediaPlayer;
    /**
     * Last partial text forwarded; an identical next partial is skipped.
     */
    private String lastPartialText;

    private IWakeUpListener wakeUpListener = new WakeUpCallback(this);
    private IRecognitionListener recognitionListener = new RecognitionCallback(this);
    private VoiceClientStatusChangeListener clientStatusListener = new ClientStatusCallback(this);

    private VoiceRecognitionClient recognitionClient;


    static {
        // Loaded when the class initializes, before any helper or client is created.
        System.loadLibrary("bdEASRAndroid.baiduspeech");

    }

    /**
     * The thread must be started before getLooper, since HandlerThread returns no looper for a
     * thread that is not alive.
     */
    private VoiceController() {
        wakeUpHelper = new WakeUpHelper(DuEyeApplication.getContext());
        voiceThread = new VoiceHandlerThread(this, "thread_eyevoice");
        voiceThread.start();
        handler = new VoiceHandler(this, voiceThread.getLooper());
    }

    public synchronized static VoiceController getInstance() {
        if (instance == null) {
            instance = new VoiceController();
        }
        return instance;
    }

    /**
     * Returns text from a client payload. For example, a list whose first element is a list of
     * Candidate objects [[c1, c2]] gives c1.getWord(); ["abc"] gives "abc". An empty list, [[]] or
     * any other shape gives null. The inner element is cast to Candidate.
     */
    String extractResultText(Object result) {
        String words = null;
        if (result instanceof List<?> && ((List<?>) result).size() > 0) {
            Object first = ((List<?>) result).get(0);
            if (first instanceof List<?>) {
                Log.d("eyevoice", "result is List<?>");
                if (((List<?>) first).size() > 0) {
                    Candidate candidate = (Candidate) ((List<?>) first).get(0);
                    words = candidate.getWord();
                }
            }
            else if (first instanceof String) {
                Log.d("eyevoice", "result is String");
                words = (String) first;
            }
        }
        return words;
    }

    /**
     * Each call creates a new player from a raw resource and starts it at full volume. The field
     * keeps only the latest player, and the completion listener releases each one when it
     * finishes.
     */
    void playPrompt(int type) {
        Log.d("eyevoice", "play short voice");
        if (VOICE_MODE_WAKE_UP == type) {
            mediaPlayer = MediaPlayer.create(DuEyeApplication.getContext(), R.raw.bing);
        }
        else if (VOICE_MODE_VOICE_SUC == type) {
            mediaPlayer = MediaPlayer.create(DuEyeApplication.getContext(), R.raw.suc);
        }
        else if (VOICE_MODE_VOICE_FAIL == type) {
            mediaPlayer = MediaPlayer.create(DuEyeApplication.getContext(), R.raw.fail);
        }

        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.start();
    }

    /**
     * Unpacks the recognizer result and sends it through the same final path as online text.
     */
    void sendRecognitionResult(RecognitionResult result) {
        sendFinalResult(result.originalResult, result.confidenceScore);
        Log.d("eyevoice", "send result " + result.originalResult + " with confidence " + result.confidenceScore);
    }

    /**
     * Broadcasts the code under KEY_ERROR_CODEO; the controller state is not changed here.
     */
    void sendErrorResult(int errorCode) {
        Intent intent = new Intent(Consts.INTENT_ACTION_ERROR_RECOGNITION_RESULT);
        intent.putExtra(Consts.KEY_ERROR_CODEO, errorCode);
        DuEyeApplication.getContext().sendBroadcast(intent);
        Log.d("eyevoice", "sendErrorResult with error code " + errorCode);
    }

    /**
     * Spaces are removed before matching, so "a b c" becomes "abc" and matches a feature whose
     * getChName() is "bc". Features are checked in FeatureRegister.sFeatures order and the first
     * match wins. Null text, or text after resultSent is set, changes nothing.
     */
    private void handleRecognizedText(String text) {
        if (!resultSent) {
            if (text != null) {
                String words = text.replace(" ", "");
                Log.d("eyevoice", "aWords " + words);
                for (final FeatureItem item : FeatureRegister.sFeatures) {
                    if (words.contains(item.getChName())) {
                        Log.d("eyevoice", "process id " + item.id);
                        playPrompt(VOICE_MODE_VOICE_SUC);
                        // Stop is queued before wake-up, so wake-up sees recognizing
                        // already cleared.
                        handler.sendEmptyMessage(MSG_STOP_RECOGNITION);
                        handler.sendEmptyMessage(MSG_START_WAKE_UP);
                        FeatureManager.getInstance().process(item.id, "event_use_feature_via_voice");
                        resultSent = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The broadcast is sent even when a feature was already dispatched in this session; only the
     * matching step is skipped then.
     */
    final void sendFinalResult(String text, float confidence) {
        Intent intent = new Intent(Consts.INTENT_ACTION_RECOGNITION_RESULT);
        intent.putExtra(Consts.KEY_EXTRAS_ORIGINAL_TEXT, text);
        intent.putExtra(Consts.KEY_EXTRAS_CONFIDENCE, confidence);
        DuEyeApplication.getContext().sendBroadcast(intent);
        handleRecognizedText(text);
    }

    /**
     * A null text is skipped. So is text equal to the previous partial, which prevents a repeated
     * broadcast and repeated matching.
     */
    void sendPartialResult(RecognitionResult result) {
        if (result.originalResult != null && !result.originalResult.equals(lastPartialText)) {
            lastPartialText = result.originalResult;
            sendPartialText(result.originalResult, result.confidenceScore);
            Log.d("eyevoice", "sendPartialResult " + result.originalResult + " with confidence " + result.confidenceScore);
        }
    }

    /**
     * Partial text is matched as well, so a feature can run before the final result arrives.
     */
    final void sendPartialText(String text, float confidence) {
        Intent intent = new Intent(Consts.INTENT_ACTION_PARTIAL_RECOGNITION_RESULT);
        intent.putExtra(Consts.KEY_EXTRAS_ORIGINAL_TEXT, text);
        intent.putExtra(Consts.KEY_EXTRAS_CONFIDENCE, confidence);
        DuEyeApplication.getContext().sendBroadcast(intent);
        handleRecognizedText(text);
    }

    /**
     * The flag is set before listening starts. Each start uses a new RecorderAudioSource and a
     * single wake word from the string resources.
     */
    final void startWakeup() {
        Log.d("eyevoice", "startWakeupListening");
        wakeUpActive = true;
        Bundle args = new Bundle();
        ArrayList<String> words = new ArrayList<>();
        words.add(DuEyeApplication.getContext().getString(R.string.str_wake_up_hello_baidu));
        args.putStringArrayList("com.baidu.easr.WAKE_UP_WORDS", words);
        args.putInt("com.baidu.easr.WAKE_UP_MODE", 4);
        wakeUpHelper.startListening(new RecorderAudioSource(), wakeUpListener, args);
    }

    /**
     * Cancels wake-up listening if it is active, plays the wake-up prompt and starts the online
     * client. The client is created and given its token settings on first use only, then reused
     * for later sessions.
     */
    final void startOnlineRecognition() {
        Log.d("eyevoice", "startVoiceRecognizeInternal : " + false);
        if (wakeUpActive) {
            wakeUpHelper.cancel();
            wakeUpActive = false;
        }
        playPrompt(VOICE_MODE_WAKE_UP);
        // Reset before the client starts so the first text of this session can dispatch a feature.
        resultSent = false;

        if (recognitionClient == null) {
            recognitionClient = VoiceRecognitionClient.getInstance(DuEyeApplication.getContext());
            recognitionClient.setTokenApis("YOUR_API_KEY", "YOUR_SECRET_KEY");
        }
        if (recognitionClient != null) {
            // Each session gets a new config: Mandarin, 8000 Hz sample rate, voice power reporting
            // and VAD turned on.
            final VoiceRecognitionConfig config = new VoiceRecognitionConfig();
            config.setProp(20000);
            config.setLanguage("cmn-Hans-CN");
            config.enableVoicePower(true);
            config.setSampleRate(8000);
            config.setmEnableVAD(true);
            int ret = recognitionClient.startVoiceRecognition(clientStatusListener, config);
            Log.d("eyevoice", "start online recognition with return " + ret);
            // After 10000 ms, MSG_RESTART_WAKE_UP plays the failure prompt and returns to wake-up unless a
            // stop removes it first.
            handler.sendEmptyMessageDelayed(MSG_RESTART_WAKE_UP, 10000);
        }
        // Set even if the client's start call returns an error code, so recognition counts as
        // active until a stop message runs.
        recognizing = true;
    }

    /**
     * The timeout is removed first, whatever the state, so a queued MSG_RESTART_WAKE_UP cannot
     * replay the failure prompt after an explicit stop.
     */
    final void stopOnlineRecognition() {
        handler.removeMessages(MSG_RESTART_WAKE_UP);
        if (recognizing) {
            if (recognitionClient != null) {
                recognitionClient.stopVoiceRecognition();
                recognizing = false;
            }
        }
    }

    /**
     * The flags are checked on the caller's thread; MSG_START_WAKE_UP checks them again on the
     * handler thread.
     */
    public void requestWakeup() {
        Log.d("eyevoice", "start");
        if (!wakeUpActive && !recognizing) {
            handler.sendEmptyMessage(MSG_START_WAKE_UP);
        }
    }

    /**
     * Clears every pending message, including the timeout and any queued starts, before queueing
     * one stop. That stop turns off wake-up and recognition together.
     */
    public void cancelVoice() {
        if (wakeUpActive || recognizing) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_STOP_WAKE_UP);
        }
    }

    /**
     * A start is only queued while not recognizing; the handler also cancels wake-up before
     * starting.
     */
    public void startRecognition() {
        Log.d("eyevoice", "startVoiceRecognition");
        if (!recognizing) {
            handler.sendEmptyMessage(MSG_START_RECOGNITION);
        }
    }

    /**
     * Nothing is queued when no recognition is active.
     */
    public void stopRecognition() {
        Log.d("eyevoice", "startVoiceRecognition");
        if (recognizing) {
            handler.removeMessages(MSG_RESTART_WAKE_UP);  // Cancel the pending recognition timeout.
            handler.sendEmptyMessage(MSG_STOP_RECOGNITION);
        }
    }
}
