// Stand-in for the Baidu TTS SDK's engine (com.baidu.tts.client.SpeechSynthesizer). Its licence
// check (auth) always refuses, as no licence can be verified here, so the engine never starts:
// every speak ends in the licence error, reported to the listener's onError.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.answer.auth.AuthCode;
import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.TtsError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_AUDIO_ENCODE = "audio_encode";
    public static final String PARAM_AUDIO_RATE = "audio_rate";

    public static final String MIX_MODE_DEFAULT = "mix_mode_default";
    public static final String AUDIO_ENCODE_AMR = "amr";
    public static final String AUDIO_BITRATE_AMR_15K85 = "amr_15k85";

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private final Map<String, String> params = new HashMap<>();
    private String appId;
    private String apiKey;
    private String secretKey;
    /** Why the engine did not start; null until initTts. */
    private TtsError initError;
    private int utteranceCount = 0;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null)
            instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** Kept with the request, but no key makes the licence check pass. */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /**
     * The licence check. It always refuses: a missing or empty licence file gives INVALID_FILE,
     * and a licence file that is there still cannot be matched to a developer signature here,
     * which gives SIGN_UNMATCH.
     */
    public AuthInfo auth(TtsMode mode) {
        String path = params.get(PARAM_TTS_LICENCE_FILE);
        File licence = path == null ? null : new File(path);
        AuthCode code = (licence == null || !licence.isFile() || licence.length() == 0)
                ? AuthCode.INVALID_FILE : AuthCode.SIGN_UNMATCH;
        return new AuthInfo(new TtsError(code));
    }

    /** Starts the engine once its licence check passes; returns 0 or the refusal's code. */
    public int initTts(TtsMode mode) {
        AuthInfo authInfo = auth(mode);
        initError = authInfo.isSuccess() ? null : authInfo.getTtsError();
        return initError == null ? 0 : initError.getCode();
    }

    /** The engine that is not started loads no model; returns the refusal's code. */
    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return engineError().getCode();
    }

    /**
     * The engine is not started, so the text ends in the licence error: onError reaches the
     * listener on the caller's looper (the main one for a thread without), after this call has
     * returned. Returns the error code.
     */
    public int speak(String text) {
        final String utteranceId = String.valueOf(utteranceCount++);
        final TtsError error = engineError();
        final SpeechSynthesizerListener target = listener;
        if (target != null) {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    target.onError(utteranceId, new SpeechError(error.getCode(), error.getMessage()));
                }
            });
        }
        return error.getCode();
    }

    /** Nothing is ever playing, so there is nothing to stop. */
    public int stop() {
        return 0;
    }

    /** The engine has not passed its licence check: the initTts refusal, or a fresh check. */
    private TtsError engineError() {
        return initError != null ? initError : auth(TtsMode.MIX).getTtsError();
    }
}
