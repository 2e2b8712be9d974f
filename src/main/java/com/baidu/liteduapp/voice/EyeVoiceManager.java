/*
 * Runs a voice loop on one background handler thread. It listens for one wake word, switches to
 * speech recognition, broadcasts partial, final and error results as intents, and matches the
 * recognized text against registered features to launch one. Recognition uses either a local
 * recognizer or an online client, chosen by mIsOfflineRecognition. Listener callbacks and public
 * methods only post messages to mHandler, so wake-up and recognition start and stop on that thread
 * in queue order. The flags mIsWakerWorking and mIsRecognizerWorking keep wake listening and
 * recognition from running together, and short tones mark wake-up, a matched command and failure.
 */
package com.baidu.liteduapp.voice;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.android.speech.asr.IRecognitionListener;
import com.baidu.android.speech.asr.IWakeUpListener;
import com.baidu.android.speech.asr.LocalSpeechRecognizer;
import com.baidu.android.speech.asr.RecognitionResult;
import com.baidu.android.speech.asr.WakeUpHelper;
import com.baidu.android.speech.asr.audiosource.IAudioSource;
import com.baidu.android.speech.asr.audiosource.RecorderAudioSource;
import com.baidu.android.speech.asr.audiosource.SampleRate;
import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.FeatureItem;
import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.feature.FeatureRegister;
import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EyeVoiceManager {
    private static final String THREAD_NAME = "thread_eyevoice";

    private static final String TAG = "eyevoice";

    // handler message types
    private static final int MSG_START_WAKE_UP = 1;
    private static final int MSG_STOP_WAKE_UP = 2;
    private static final int MSG_START_RECOGNITION = 3;
    private static final int MSG_STOP_RECOGNITION = 4;
    /**
     * Posted as a timeout when online recognition starts, and removed whenever recognition is
     * stopped through stopVoiceRecognitionInternal or stopVoiceRecognition.
     */
    private static final int MSG_RESTART_WAKE_UP = 5;

    /**
     * Selects which raw tone playShortVoice plays: wake-up, success or failure.
     */
    private static final int VOICE_MODE_WAKE_UP = 1;
    private static final int VOICE_MODE_VOICE_SUC = 2;
    private static final int VOICE_MODE_VOICE_FAIL = 3;

    static {
        // Runs at class initialization, so the native library is loaded before the constructor or
        // any field initializer such as mWakeUpHelper runs.
        System.loadLibrary("bdEASRAndroid.baiduspeech");
    }

    /**
     * Set when wake listening starts and cleared wherever the wake helper is cancelled; the
     * handler checks it to skip duplicate starts.
     */
    private boolean mIsWakerWorking = false;
    /**
     * Set at the end of startVoiceRecognizeInternal and cleared in stopVoiceRecognitionInternal.
     */
    private boolean mIsRecognizerWorking = false;
    /**
     * True picks the local recognizer, false the online client; it starts false, so the online
     * path is used unless it is changed.
     */
    private boolean mIsOfflineRecognition = false;
    /**
     * Reset at each recognition start; once a feature matches, later results in the same session
     * are not matched again.
     */
    private boolean mIsCommandsRecognized = false;
    private LocalSpeechRecognizer mRecognizer;
    private VoiceRecognitionClient mOnlineVoiceClient;
    private IAudioSource mAudioSource;
    /**
     * Last partial text from the local recognizer, used to drop repeats.
     */
    private String mPrePartialResult;

    /**
     * Holds the most recent player; each player releases itself when playback completes.
     */
    private MediaPlayer mMediaPlayer;

    private static EyeVoiceManager sSelf;

    /**
     * Only onWakeUp acts: it compares the detected word with the same string resource registered
     * as the wake word and posts MSG_START_RECOGNITION, so the switch happens on the handler
     * thread.
     */
    private IWakeUpListener mWakeUpListener = new IWakeUpListener() {
        @Override
        public void onNewAudioData(short[] audio, boolean isReachTheEndOfTalk) {}
        @Override
        public void onError(int errorCode) {}
        @Override
        public void onWakeUp(String word) {
            if (word != null && word.equals(DuEyeApplication.getContext().
                    getString(R.string.str_wake_up_hello_baidu))) {

                Log.d(TAG, "onWakeUp with hello baidu");
                mHandler.sendEmptyMessage(MSG_START_RECOGNITION);
            }
        }
    };

    /**
     * Callbacks from the local recognizer; only results and errors change state, the rest just
     * log.
     */
    private IRecognitionListener mRecognitionListener = new IRecognitionListener() {

        @Override
        public void onVoiceLevelChanged(int v) {
            Log.d(TAG, "onVoiceLevelChanged with " + v);
        }

        @Override
        public void onResults(List<RecognitionResult> results) {
            Log.d(TAG, "onResults with " + (results != null && results.size() > 0 ? results.get(0).originalResult : ""));
            if (results != null && results.size() > 0) {
                RecognitionResult result = results.get(0);
                sendResult(result);
            }
            // Stop is queued before start, so by the time MSG_START_WAKE_UP runs its idle check,
            // recognition has been stopped.
            mHandler.sendEmptyMessage(MSG_STOP_RECOGNITION);
            mHandler.sendEmptyMessage(MSG_START_WAKE_UP);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "onReadyForSpeech");
        }

        @Override
        public void onPartialResults(List<RecognitionResult> results) {
            Log.d(TAG, "onPartialResults with " + (results != null && results.size() > 0 ? results.get(0).originalResult : ""));
            if (results != null && results.size() > 0) {
                RecognitionResult result = results.get(0);
                sendPartialResult(result);
            }
        }

        @Override
        public void onNewAudioData(short[] audioData, boolean isReachTheEndOfTalk) {
            Log.d(TAG, "onNewAudioData");
        }

        @Override
        public void onError(int errorcode) {
            Log.d(TAG, "onError with " + errorcode);
            // Queues stop, then wake-up restart, as the result path does, and reports the code
            // after queuing.
            mHandler.sendEmptyMessage(MSG_STOP_RECOGNITION);
            mHandler.sendEmptyMessage(MSG_START_WAKE_UP);
            sendErrorResult(errorcode);
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech");
        }
    };

    /**
     * Callbacks from the online client; errors restart wake listening after short delays.
     */
    private VoiceRecognitionClient.VoiceClientStatusChangeListener mOnlineVoiceRecognitonListener = new VoiceRecognitionClient.VoiceClientStatusChangeListener() {

        @Override
        public void onNetworkStatusChange(int status, Object obj) {
            Log.d(TAG, "onNetworkStatusChange with " + status);
        }

        @Override
        public void onError(int errorType, int errorCode) {
            Log.d(TAG, "Online Recognition onError");
            // Any queued stop or start is removed and replaced with a stop after 100 ms and a
            // wake-up after 200 ms, so stop always runs first and repeated errors collapse into
            // one pair.
            playShortVoice(VOICE_MODE_VOICE_FAIL);
            mHandler.removeMessages(MSG_STOP_RECOGNITION);
            mHandler.sendEmptyMessageDelayed(MSG_STOP_RECOGNITION, 100);
            mHandler.removeMessages(MSG_START_WAKE_UP);
            mHandler.sendEmptyMessageDelayed(MSG_START_WAKE_UP, 200);
            sendErrorResult(errorType);
        }

        @Override
        public void onClientStatusChange(int status, Object obj) {
            switch (status) {
                case VoiceRecognitionClient.CLIENT_STATUS_UPDATE_RESULTS: // 更新识别结果
                    Log.d(TAG, "CLIENT_STATUS_UPDATE_RESULTS");
                    // parseOnlineResult returns only text, so the confidence sent is fixed at
                    // 1.0F.
                    String results = parseOnlineResult(obj);
                    if (results != null) {
                        Log.d(TAG, "Online recognition CLIENT_STATUS_UPDATE_RESULTS " + results);
                        sendPartialResult(results, 1.0F);
                    }
                    break;
                case VoiceRecognitionClient.CLIENT_STATUS_FINISH: // 识别结束并返回最终结果
                    // Only a non-null final text leads to the broadcast, the stop and the wake-up
                    // restart in this branch.
                    results = parseOnlineResult(obj);
                    if (results != null) {
                        Log.d(TAG, "Online recognition with " + results);
                        sendResult(results, 1.0F);
                        // The failure tone is for text that named no feature.
                        if (!mIsCommandsRecognized) {
                            playShortVoice(VOICE_MODE_VOICE_FAIL);
                        }
                        // If recognizeAsCommands already queued the same pair, the extra messages
                        // are skipped by the handler's flag checks.
                        mHandler.sendEmptyMessage(MSG_STOP_RECOGNITION);
                        mHandler.sendEmptyMessage(MSG_START_WAKE_UP);
                    }
                    break;
                case VoiceRecognitionClient.CLIENT_STATUS_ERROR: // 出现错误
                    Log.d(TAG, "Online recognition CLIENT_STATUS_ERROR");
                    playShortVoice(VOICE_MODE_VOICE_FAIL);
                    mHandler.removeMessages(MSG_STOP_RECOGNITION);
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_RECOGNITION, 100);
                    mHandler.removeMessages(MSG_START_WAKE_UP);
                    mHandler.sendEmptyMessageDelayed(MSG_START_WAKE_UP, 200);
                    // The status constant itself is sent as the error code here.
                    sendErrorResult(status);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created during field initialization with the application context, after the native library
     * has been loaded.
     */
    private WakeUpHelper mWakeUpHelper = new WakeUpHelper(DuEyeApplication.getContext());
    private MyThread mThread;
    private Handler mHandler;

    /**
     * Adds nothing to HandlerThread; it only supplies the looper for MyHandler.
     */
    private class MyThread extends HandlerThread {
        public MyThread(String name) {
            super(name);
        }
    }

    /**
     * Every start and stop of wake listening and recognition runs here, on the background thread,
     * one message at a time.
     */
    private class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage with " + msg.what);
            switch (msg.what) {
                // Starts listening only when both flags are clear, so duplicate start messages do
                // nothing.
                case MSG_START_WAKE_UP:
                    if (!mIsWakerWorking && !mIsRecognizerWorking) {
                        startWakeupListening();
                    }
                    break;
                // Cancels wake listening if active and also stops any recognition, leaving both
                // idle.
                case MSG_STOP_WAKE_UP:
                    if (mIsWakerWorking) {
                        mWakeUpHelper.cancel();
                        mIsWakerWorking = false;
                    }
                    stopVoiceRecognitionInternal();
                    break;

                case MSG_START_RECOGNITION:
                    // The wake listener is cancelled before recognition starts so the two never
                    // run together; startVoiceRecognizeInternal repeats this check.
                    if (mIsWakerWorking) {
                        mWakeUpHelper.cancel();
                        mIsWakerWorking = false;
                    }
                    if (!mIsRecognizerWorking) {
                        startVoiceRecognizeInternal();
                    }
                    break;

                case MSG_STOP_RECOGNITION:
                    stopVoiceRecognitionInternal();
                    break;
                // Timeout path: failure tone, stop recognition, then start wake listening directly
                // without the idle check.
                case MSG_RESTART_WAKE_UP:
                    playShortVoice(VOICE_MODE_VOICE_FAIL);
                    stopVoiceRecognitionInternal();
                    startWakeupListening();
                    break;
            }
        }
    };

    /**
     * The thread must be started before getLooper, because HandlerThread.getLooper returns null
     * for a thread that is not alive.
     */
    private EyeVoiceManager() {
        mThread = new MyThread(THREAD_NAME);
        mThread.start();
        mHandler = new MyHandler(mThread.getLooper());
    }

    /**
     * Synchronized so concurrent first calls create only one instance, and therefore only one
     * background thread.
     */
    public static synchronized EyeVoiceManager getInstance() {
        if (sSelf == null) {
            sSelf = new EyeVoiceManager();
        }

        return sSelf;
    }

    public void start() {
        Log.d(TAG, "start");

        // The flags are read on the caller's thread; the handler repeats the check when the
        // message runs.
        if (!mIsWakerWorking && !mIsRecognizerWorking) {
            mHandler.sendEmptyMessage(MSG_START_WAKE_UP);
        }
    }

    public void stop() {
        if (mIsWakerWorking || mIsRecognizerWorking) {
            // Drops every pending message, including delayed timeouts and restarts, so nothing
            // restarts listening after this stop.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(MSG_STOP_WAKE_UP);
        }
    }

    public void startVoiceRecognition() {
        Log.d(TAG, "startVoiceRecognition");

        // MSG_START_RECOGNITION also cancels wake listening, so this can be called while waiting
        // for the wake word.
        if (!mIsRecognizerWorking) {
            mHandler.sendEmptyMessage(MSG_START_RECOGNITION);
        }
    }


    public void stopVoiceRecognition() {
        Log.d(TAG, "startVoiceRecognition");

        if (mIsRecognizerWorking) {
            // Removing the timeout first keeps it from replaying the failure tone and restarting
            // listening after an explicit stop.
            mHandler.removeMessages(MSG_RESTART_WAKE_UP);
            mHandler.sendEmptyMessage(MSG_STOP_RECOGNITION);
        }
    }

    private void startWakeupListening() {
        Log.d(TAG, "startWakeupListening");

        // The flag is set before the helper starts, so a start message queued meanwhile is
        // skipped.
        mIsWakerWorking = true;

        Bundle params = new Bundle();

        // The wake-word list holds one entry, the same resource string onWakeUp compares against.
        ArrayList<String> wakeUpWords = new ArrayList<String>();
        wakeUpWords.add(DuEyeApplication.getContext().
                getString(R.string.str_wake_up_hello_baidu));
        params.putStringArrayList("com.baidu.easr.WAKE_UP_WORDS", wakeUpWords);
        params.putInt("com.baidu.easr.WAKE_UP_MODE", 4);
        // A new recorder audio source is created for each listening session.
        mWakeUpHelper.startListening(new RecorderAudioSource(),
                mWakeUpListener, params);
    }

    private void startVoiceRecognizeInternal() {
        Log.d(TAG, "startVoiceRecognizeInternal");

        if (mIsWakerWorking) {
            mWakeUpHelper.cancel();
            mIsWakerWorking = false;
        }
        // The wake tone plays for every recognition start, including starts through
        // startVoiceRecognition without a wake word.
        playShortVoice(VOICE_MODE_WAKE_UP);
        mIsCommandsRecognized = false;

        if (mIsOfflineRecognition) {
            if (mRecognizer == null) {
                // The recognizer is built on first use with an empty slot data list; it is
                // destroyed on stop, so each session builds a new one.
                List<ISlotDataSource> dataSources = new ArrayList<ISlotDataSource>();
                mRecognizer = new LocalSpeechRecognizer(DuEyeApplication.getContext(), dataSources);
            }

            if (mRecognizer != null) {
                Bundle param = new Bundle();
                // Asks the local recognizer for up to 3 results, though only the first is used by
                // the listener.
                param.putInt("expect_result_count", 3);
                param.putIntArray("scenario", new int[1]);

                mRecognizer.setNavigationRes(DuEyeApplication.getContext().
                                getApplicationInfo().dataDir + "/lib/libs_2.so");
                // Local recognition records at 16 kHz, while the online config below uses 8000 Hz.
                mRecognizer.startListening(new RecorderAudioSource(SampleRate.FREQ_16K),
                        mRecognitionListener, param);
            }
        } else {
            if (mOnlineVoiceClient == null) {
                // The client is created and given its token keys once and reused across sessions,
                // unlike the local recognizer.
                mOnlineVoiceClient = VoiceRecognitionClient.getInstance(DuEyeApplication.getContext());
                mOnlineVoiceClient.setTokenApis("API_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER");
            }

            if (mOnlineVoiceClient != null) {
                VoiceRecognitionConfig config = new VoiceRecognitionConfig();
                config.setProp(20000);
                config.setLanguage("cmn-Hans-CN");
                config.enableVoicePower(true);
                config.setSampleRate(8000);
                config.setmEnableVAD(true);

                int result = mOnlineVoiceClient.startVoiceRecognition(
                        mOnlineVoiceRecognitonListener, config);
                Log.d(TAG, "start online recognition with return " + result);

                // 10 * 1000 = 10000 ms: if nothing stops recognition within 10 seconds,
                // MSG_RESTART_WAKE_UP plays the failure tone and returns to wake listening.
                mHandler.sendEmptyMessageDelayed(MSG_RESTART_WAKE_UP, 10 * 1000);
            }
        }
        // Set on both paths once the start calls have been made.
        mIsRecognizerWorking = true;
    }

    private void stopVoiceRecognitionInternal() {
        // Removing the timeout here covers every stop route, including results, errors and command
        // matches.
        mHandler.removeMessages(MSG_RESTART_WAKE_UP);
        if (mIsRecognizerWorking) {
            if (mIsOfflineRecognition) {
                if (mRecognizer != null) {
                    mRecognizer.cancel();
                    // The local recognizer is cancelled, destroyed and dropped; the online client
                    // is only stopped and kept.
                    mRecognizer.destroy();
                    mRecognizer = null;
                    mIsRecognizerWorking = false;
                }
            }

            if (!mIsOfflineRecognition) {
                if (mOnlineVoiceClient != null) {
                    mOnlineVoiceClient.stopVoiceRecognition();
                    mIsRecognizerWorking = false;
                }
            }
        }
    }

    private void playShortVoice(int aMode) {
        Log.d(TAG, "play short voice");

        if (VOICE_MODE_WAKE_UP == aMode) {
            // A new player is created on each call rather than reusing mMediaPlayer.
            mMediaPlayer = MediaPlayer.create(DuEyeApplication.getContext(), R.raw.bing);
        } else if (VOICE_MODE_VOICE_SUC == aMode) {
            mMediaPlayer = MediaPlayer.create(DuEyeApplication.getContext(), R.raw.suc);
        } else if (VOICE_MODE_VOICE_FAIL == aMode) {
            mMediaPlayer = MediaPlayer.create(DuEyeApplication.getContext(), R.raw.fail);
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each player releases itself after playback, so overlapping tones do not
                    // depend on the shared field.
                    mp.release();
                }
            });

        mMediaPlayer.setVolume(1.0f, 1.0f);
        mMediaPlayer.start();
    }

    private void sendResult(RecognitionResult aResult) {
        // Local results carry their own confidence score, unlike online results.
        sendResult(aResult.originalResult, aResult.confidenceScore);
        Log.d(TAG, "send result " + aResult.originalResult + " with confidence " + aResult.confidenceScore);
    }

    private void sendResult(String aResult, float aConfidence) {
        Intent notifyIntent = new Intent(Consts.INTENT_ACTION_RECOGNITION_RESULT);
        notifyIntent.putExtra(Consts.KEY_EXTRAS_ORIGINAL_TEXT, aResult);
        notifyIntent.putExtra(Consts.KEY_EXTRAS_CONFIDENCE, aConfidence);
        DuEyeApplication.getContext().sendBroadcast(notifyIntent);
        // Command matching runs after the broadcast, so receivers get the text before any feature
        // starts.
        recognizeAsCommands(aResult);
    }

    private void sendPartialResult(RecognitionResult aResult) {
        // Only non-null text that differs from the last partial is sent; for example partials
        // "ab", "ab", "abc" produce two broadcasts.
        if (aResult.originalResult != null &&
                !aResult.originalResult.equals(mPrePartialResult)) {
            mPrePartialResult = aResult.originalResult;
            sendPartialResult(aResult.originalResult, aResult.confidenceScore);
            Log.d(TAG, "sendPartialResult " + aResult.originalResult + " with confidence " + aResult.confidenceScore);
        }
    }

    private void sendPartialResult(String aResult, float aConfidence) {
        Intent notifyIntent = new Intent(Consts.INTENT_ACTION_PARTIAL_RECOGNITION_RESULT);
        notifyIntent.putExtra(Consts.KEY_EXTRAS_ORIGINAL_TEXT, aResult);
        notifyIntent.putExtra(Consts.KEY_EXTRAS_CONFIDENCE, aConfidence);
        DuEyeApplication.getContext().sendBroadcast(notifyIntent);
        // Partial text is also matched, so a feature can start before the utterance finishes.
        recognizeAsCommands(aResult);
    }

    private void sendErrorResult(int aErrorCode) {
        Intent notifyIntent = new Intent(Consts.INTENT_ACTION_ERROR_RECOGNITION_RESULT);
        // Only the error code is sent, with no text or confidence extras.
        notifyIntent.putExtra(Consts.KEY_ERROR_CODEO, aErrorCode);
        DuEyeApplication.getContext().sendBroadcast(notifyIntent);
        Log.d(TAG, "sendErrorResult with error code " + aErrorCode);
    }

    private String parseOnlineResult(Object obj) {
        String result = null;
        // Expects a list whose first element is either a list of Candidate, from which the first
        // word is taken, or a String. Any other shape, or an empty list, gives null.
        if (obj != null && (obj instanceof List<?>)) {
            List<?> results = (List<?>) obj;
            if (results != null && results.size() > 0) {
                Object item = results.get(0);
                if (item instanceof List<?>) {
                    Log.d(TAG, "result is List<?>");
                    List<Candidate> temp = (List<Candidate>) item;
                    if (temp.size() > 0) {
                        result = temp.get(0).getWord();
                    }
                } else if (item instanceof String) {
                    Log.d(TAG, "result is String");
                    result = (String) item;
                }
            }
        }

        return result;
    }

    private void recognizeAsCommands(String aWords) {
        // After the first match in a session, later partial and final results are ignored here.
        if (mIsCommandsRecognized) {
            return;
        }
        if (aWords != null) {
            // Spaces are removed before matching, so "a b c" is tested as "abc".
            aWords = aWords.replace(" ", "");
            Log.d(TAG, "aWords " + aWords);

            FeatureItem item;
            Iterator<FeatureItem> iterator = FeatureRegister.sFeatures.iterator();

            // Features are tested in registry order and the first whose getChName() appears
            // anywhere in the text wins.
            while (iterator.hasNext()) {
                item = iterator.next();
                if (aWords.contains(item.getChName())) {
                    Log.d(TAG, "process id " + item.id);
                    playShortVoice(VOICE_MODE_VOICE_SUC);
                    // Recognition stops and wake listening restarts before the feature is
                    // processed; the messages run later on the handler thread.
                    mHandler.sendEmptyMessage(MSG_STOP_RECOGNITION);
                    mHandler.sendEmptyMessage(MSG_START_WAKE_UP);
                    FeatureManager.getInstance().process(item.id,
                            "event_use_feature_via_voice");
                    // Setting the flag also keeps the online finish branch from playing the
                    // failure tone for this session.
                    mIsCommandsRecognized = true;
                    break;
                }
            }
        }
    }
}
