/*
 * Singleton that speaks text through either the Baidu SpeechSynthesizer or Android's TextToSpeech.
 * Speak and cancel requests are posted as messages to a dedicated handler thread, so both engines
 * are driven one request at a time in arrival order. A new speak request drops any speak request
 * still queued and stops current speech before starting. mIsTTSSpeaking tracks the Baidu engine
 * through its listener callbacks, while the system engine is asked through isSpeaking. The chosen
 * speed mode maps to the Baidu engine's spd parameter.
 */
package com.baidu.liteduapp.tts;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.feature.tts.TTSConfig;
import com.baidu.liteduapp.util.DeviceUtils;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;

import java.util.Locale;

public class TTSManager {

    private static final String TAG = TTSManager.class.getSimpleName();

    /**
     * Speed modes map to the Baidu spd values 5, 7 and 9 in the constructor and in setTTSSpeed.
     */
    public static final int TTS_SPEED_NORMAL = 0;
    public static final int TTS_SPEED_FAST = 1;
    public static final int TTS_SPEED_VERY_FAST = 2;

    /**
     * Carried in Message.arg2 to pick which engine speaks a queued text.
     */
    private static final int USE_SYSTEM_TTS = 0;
    private static final int USE_BAIDU_TTS = 1;

    private TextToSpeech mTextToSpeech;
    private SpeechSynthesizer mVoice;
    private MyListener mListener;

    /**
     * Set when the Baidu engine is told to speak and on buffer progress; cleared on finish, error,
     * cancel and MSG_CANCEL.
     */
    private boolean mIsTTSSpeaking = false;

    /**
     * Runs on tts_thread, so the speak and stop calls on both engines happen one at a time.
     */
    private class MyHandler extends Handler {

        public MyHandler(Looper aLooper) {
            super(aLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_TTS:
                    Log.d(TAG, "MSG_SEND_TTS received and handle");
                    if (msg.obj != null && msg.obj instanceof String) {
                        // Both engines are stopped before the new text, so switching engines never
                        // leaves the other one talking.
                        if (mIsTTSSpeaking || mTextToSpeech.isSpeaking()) {
                            mVoice.cancel();
                            mTextToSpeech.stop();
                        }
                        if (msg.obj != null) {
                            if (USE_BAIDU_TTS == msg.arg2) {
                                mVoice.speak((String) msg.obj);
                                // Set at once rather than waiting for a callback, so a cancel or
                                // speak right after this still stops the Baidu engine.
                                mIsTTSSpeaking = true;
                                Log.d(TAG, "baidu tts : " + msg.obj);
                            } else if (USE_SYSTEM_TTS == msg.arg2) {
                                // QUEUE_FLUSH also drops anything the system engine still has
                                // queued. mIsTTSSpeaking is not set on this path; the system
                                // engine's own isSpeaking() tells when it speaks.
                                int ret = mTextToSpeech.speak((String) msg.obj, TextToSpeech.QUEUE_FLUSH,
                                        null);
                                Log.d(TAG, "system tts : " + ret+ " , " +msg.obj);
                            }
                        }
                    }
                    break;
                case MSG_CANCEL:
                    // Only the Baidu flag is cleared here; the system engine's state is read from
                    // isSpeaking.
                    if (mIsTTSSpeaking || mTextToSpeech.isSpeaking()) {
                        mVoice.cancel();
                        mTextToSpeech.stop();
                        mIsTTSSpeaking = false;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private HandlerThread mThread;
    private MyHandler mHandler;

    private static final int MSG_SEND_TTS = 1;
    private static final int MSG_CANCEL = 2;

    private static TTSManager sSelf;

    /**
     * Synchronized so that concurrent first calls build only one instance, which starts a thread
     * and both engines.
     */
    public static synchronized TTSManager getInstance() {
        if (null == sSelf) {
            sSelf = new TTSManager();
        }
        return sSelf;
    }

    private static int sRequestID = 0;

    /**
     * Keeps mIsTTSSpeaking in step with the Baidu engine; buffer progress marks it speaking again.
     */
    private class MyListener implements SpeechSynthesizerListener {

        @Override
        public void onSpeechStart(SpeechSynthesizer synthesizer) {

        }

        @Override
        public void onSpeechResume(SpeechSynthesizer synthesizer) {

        }

        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int currentTime) {

        }

        @Override
        public void onSpeechPause(SpeechSynthesizer synthesizer) {

        }

        @Override
        public void onSpeechFinish(SpeechSynthesizer synthesizer) {
            mIsTTSSpeaking = false;
        }

        @Override
        public void onStartWorking(SpeechSynthesizer synthesizer) {

        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data, boolean isLastData) {

        }

        @Override
        public void onError(SpeechSynthesizer synthesizer, SpeechError err) {
            mIsTTSSpeaking = false;
        }

        @Override
        public void onCancel(SpeechSynthesizer synthesizer) {
            mIsTTSSpeaking = false;
        }

        @Override
        public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {
            mIsTTSSpeaking = true;
        }
    }

    private TTSManager() {
        // 初始化handler thread
        mThread = new HandlerThread("tts_thread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        mThread.start();

        // 初始化handler
        mHandler = new MyHandler(mThread.getLooper());

        mListener = new MyListener();
        mVoice = new SpeechSynthesizer(DuEyeApplication.getContext(), "holder", mListener);
        mVoice.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        mVoice.setParam("per", "0");
        mVoice.setParam("vol", "5");

        // Example: a stored mode of 1 gives "7"; an unknown mode keeps the default "5".
        int speed = TTSConfig.getInstance(DuEyeApplication.getContext()).getTTSSpeed();
        String strSpeed = "5";
        if (TTS_SPEED_NORMAL == speed) {
            strSpeed = "5";
        } else if (TTS_SPEED_FAST == speed) {
            strSpeed = "7";
        } else if (TTS_SPEED_VERY_FAST == speed) {
            strSpeed = "9";
        }

        // 设置合成的语速，音调，音频格式，采样率
        mVoice.setParam("spd", strSpeed);
        mVoice.setParam("pit", "5");
        mVoice.setParam("aue", "1");
        mVoice.setParam("rate", "4");

        // onInit arrives later, and until then the system engine cannot speak. The callback only
        // logs which Chinese and English locales are available and does not set a language.
        mTextToSpeech = new TextToSpeech(DuEyeApplication.getContext(), new TextToSpeech.OnInitListener() {
            
            @Override
            public void onInit(int status) {
                if(TextToSpeech.SUCCESS == status){
                    Log.d(TAG, "tts init suc");
                    
                    int support = mTextToSpeech.isLanguageAvailable(Locale.CHINA);
                    Log.d(TAG, "Locale.CHINA support is "+ support);

                    support = mTextToSpeech.isLanguageAvailable(Locale.CHINESE);
                    Log.d(TAG, "Locale.CHINESE support is "+ support);
                    support = mTextToSpeech.isLanguageAvailable(Locale.TAIWAN);
                    Log.d(TAG, "Locale.TAIWAN support is "+ support);
                    support = mTextToSpeech.isLanguageAvailable(Locale.TRADITIONAL_CHINESE);
                    Log.d(TAG, "Locale.TRADITIONAL_CHINESE support is "+ support);
                    support = mTextToSpeech.isLanguageAvailable(Locale.ENGLISH);
                    Log.d(TAG, "Locale.ENGLISH support is "+ support);
                } else if (TextToSpeech.ERROR == status){
                    Log.d(TAG, "tts init fail");
                }
            }
        });
        
    }

    static {
        // Loads the native decoder library when the class is first initialized, before any
        // instance exists.
        System.loadLibrary("BDSpeechDecoder_V1");
    }

    /**
     * Picks the system engine when DeviceUtils.isEn reports English, otherwise the Baidu engine.
     */
    public void speak(String aStr, int aRequestID) {
        boolean isUseBaiduTTS = true;
        if(DeviceUtils.isEn(DuEyeApplication.getContext())){
            isUseBaiduTTS = false;
        }
        speak(isUseBaiduTTS, aStr, aRequestID);
    }
    
    public void speak(boolean isUseBaiduTTS, String aStr, int aRequestID) {

        if (aStr != null) {
            // Only the latest text waits in the queue. Example: if A, B and C arrive before the
            // thread takes A, only C is spoken. Null text is ignored.
            mHandler.removeMessages(MSG_SEND_TTS);
            Message msg = mHandler.obtainMessage(MSG_SEND_TTS);
            msg.obj = aStr;
            // The request ID travels in arg1, but the handler chooses only by arg2.
            msg.arg1 = aRequestID;
            msg.arg2 = isUseBaiduTTS ? USE_BAIDU_TTS : USE_SYSTEM_TTS;
            mHandler.sendMessage(msg);
        }
    }

    public void cancel() {
        // Queued speech is dropped, then a stop is queued, so a text the thread is already
        // handling still gets its speak call before the stop.
        mHandler.removeMessages(MSG_SEND_TTS);
        mHandler.sendEmptyMessage(MSG_CANCEL);
    }

    public static synchronized int getRequestID() {
        // IDs run 1 to 9999 and then wrap: after 9999 the next ID is (9999 + 1) % 10000 = 0.
        sRequestID = (sRequestID + 1) % 10000;
        return sRequestID;
    }

    public boolean isTTSSpeaking() {

        // Evaluated on the caller's thread; true if either engine reports speaking.
        return mIsTTSSpeaking || mTextToSpeech.isSpeaking();
    }

    // 设置TTS的播放速度。0为普通速度模式；1为快速模式；2为极速模式。
    public void setTTSSpeed(int aSpeedMode) {
        String speed;
        switch (aSpeedMode) {
            case TTS_SPEED_NORMAL:
                speed = "5";
                break;
            case TTS_SPEED_FAST:
                speed = "7";
                break;
            case TTS_SPEED_VERY_FAST:
                speed = "9";
                break;
            default:
                speed = "5";
                break;
        }
        // Applied directly on the caller's thread rather than through the handler, and affects
        // later Baidu speech only; unknown modes fall back to "5".
        mVoice.setParam("spd", speed);
    }
}
