/*
 * Owns the single speech synthesizer and runs every speak or cancel request on a dedicated
 * "tts_thread" through TtsHandler. Construction order matters: the model files are copied into
 * modelDir before initSynthesizer points the engine at those paths, and the thread is started
 * before its looper backs the handler. sendSpeak and stop throw away queued speech requests that
 * have not run yet, so only the newest text is pending. The speaking flag is shared state:
 * TtsHandler sets it, TtsSynthesizerListener and MSG_CANCEL clear it, and isSpeaking reads it.
 */
package com.baidu.liteduapp.service;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.util.DeviceInfo;
import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TtsManager {

    static final String TAG = TtsManager.class.getSimpleName();

    /** Handler message codes. */
    static final int MSG_SEND_TTS = 1;
    static final int MSG_CANCEL = 2;
    /** Engine flag in arg2 of MSG_SEND_TTS. */
    static final int USE_SYSTEM_TTS = 0;
    static final int USE_BAIDU_TTS = 1;

    /**
     * Read from the application once, when the instance is created.
     */
    private String modelDir = DuEyeApplication.ttsModelDir;
    SpeechSynthesizer synthesizer;
    private TtsSynthesizerListener synthesizerListener;
    private TtsHandler handler;

    private HandlerThread thread;

    /**
     * Written on the tts thread and from engine callbacks, and read by isSpeaking on the caller's
     * thread.
     */
    boolean speaking = false;
    /**
     * Shared by every caller and guarded by the class lock in nextSequence.
     */
    private static int sequenceNumber = 0;

    private static TtsManager instance;

    /**
     * The first getInstance call blocks while the assets are copied and the engine is set up and
     * authenticated.
     */
    private TtsManager() {
        copyModels();
        initSynthesizer();
        thread = new HandlerThread("tts_thread");
        thread.start();
        handler = new TtsHandler(this, thread.getLooper());
    }

    public synchronized static TtsManager getInstance() {
        if(instance == null)
            instance = new TtsManager();
        return instance;
    }

    private void makeDirs(String path){
        File dir = new File(path);
        if(!dir.exists())
            dir.mkdirs();
    }

    private void copyAsset(boolean override, String assetName, String path) {
        File file = new File(path);
        // Every call in copyModels passes false, so files already on disk are kept and only
        // missing ones are copied.
        if(override || !file.exists()) {
            InputStream is = null;
            FileOutputStream fs = null;
            try{
                is = DuEyeApplication.getInstance().getResources().getAssets().open("baidu_tts/"+assetName);
                fs = new FileOutputStream(path);
                byte[] buf = new byte[1024];
                int readSize;
                // read returns -1 at end of stream. A read of 0 bytes still loops and writes
                // nothing.
                while((readSize = is.read(buf, 0, 1024)) >= 0)
                    fs.write(buf, 0, readSize);

            } catch (FileNotFoundException e) {
                // A failed copy is only logged. Whatever bytes were written stay in the file, and
                // on later runs the existence check skips that file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failure closing the output stream still lets
                // the input stream close.
                if(fs != null) {
                    try{
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(is != null) {
                    try{
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public synchronized static int nextSequence() {
        // The value stays in 1..9999 until it wraps: after 9999 comes (9999+1) % 10000 = 0. The
        // first call returns 1.
        sequenceNumber = (sequenceNumber+1) % 10000;
        return sequenceNumber;
    }

    private void initSynthesizer() {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(DuEyeApplication.getInstance());

        synthesizerListener = new TtsSynthesizerListener(this);
        synthesizer.setSpeechSynthesizerListener(synthesizerListener);

        // These paths match file names that copyModels writes. Only the female voice files are
        // referenced here.
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, modelDir+"/"+"bd_etts_text.dat");
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelDir+"/"+"bd_etts_speech_female.dat");
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, modelDir+"/"+"temp_license");

        synthesizer.setAppId("YOUR_APP_ID");
        synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5");
        // The stored level maps to the engine's speed parameter as 0 to "5", 1 to "7" and 2 to
        // "9"; any other value gives "5". setSpeed uses the same mapping.
        int speed = SpeedSetting.getInstance(DuEyeApplication.getInstance()).getSpeed();
        String speedValue = "5";
        if(speed == SpeedSetting.SPEED_NORMAL) speedValue = "5";
        else if(SpeedSetting.SPEED_FAST == speed) speedValue = "7";
        else if(SpeedSetting.SPEED_RAPID == speed) speedValue = "9";

        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speedValue);
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        synthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_AMR);
        synthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_AMR_15K85);
        // The auth result is only logged; initTts runs whether or not auth succeeds.
        AuthInfo authInfo = synthesizer.auth(TtsMode.MIX);
        if (authInfo.isSuccess()) {
            Log.i(TAG, "auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.w(TAG, "auth failed errorMsg=" + errorMsg);

        }
        synthesizer.initTts(TtsMode.MIX);

        // The English model is loaded after initTts, and its result code is only logged.
        int result = synthesizer.loadEnglishModel(modelDir+"/"+"bd_etts_text_en.dat", modelDir+"/"+"bd_etts_speech_female_en.dat");
        Log.i(TAG, "loadEnglishModel result="+result);
    }

    private void copyModels() {
        makeDirs(modelDir);

        copyAsset(false, "bd_etts_speech_female.dat", modelDir+"/"+"bd_etts_speech_female.dat");
        copyAsset(false, "bd_etts_speech_male.dat", modelDir+"/"+"bd_etts_speech_male.dat");
        copyAsset(false, "bd_etts_text.dat", modelDir+"/"+"bd_etts_text.dat");
        copyAsset(false, "temp_license", modelDir+"/"+"temp_license");

        copyAsset(false, "english/bd_etts_speech_female_en.dat", modelDir+"/"+"bd_etts_speech_female_en.dat");
        copyAsset(false, "english/bd_etts_speech_male_en.dat", modelDir+"/"+"bd_etts_speech_male_en.dat");
        copyAsset(false, "english/bd_etts_text_en.dat", modelDir+"/"+"bd_etts_text_en.dat");
    }

    /**
     * SpeedSetting.nextSpeed calls this on the caller's thread, not on the tts thread, so the new
     * speed applies to speech that starts afterwards.
     */
    public void setSpeed(int speed) {
        String speedValue = "5";
        switch(speed) {
            case SpeedSetting.SPEED_NORMAL:
                speedValue = "5";
                break;

            case SpeedSetting.SPEED_FAST:
                speedValue = "7";
                break;

            case SpeedSetting.SPEED_RAPID:
                speedValue = "9";
                break;
        }
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speedValue);
    }

    public void speak(String text,int sequence)
    {
        // The Baidu engine flag is the opposite of DeviceInfo.useSystemTts.
        sendSpeak(!DeviceInfo.useSystemTts(DuEyeApplication.getInstance()), text,sequence);
    }

    public void sendSpeak(boolean baidu, String text,int sequence) {
        if(text == null)
            return;

        // Calls that come quickly collapse into one: if A and B are both queued before the tts
        // thread runs, only B is spoken. Speech already playing is stopped by the handler when the
        // new message is handled.
        handler.removeMessages(MSG_SEND_TTS);
        Message msg = handler.obtainMessage(MSG_SEND_TTS);
        msg.obj = text;
        // Carries the caller's sequence number along with the text.
        msg.arg1 = sequence;
        // arg2: 1 = baidu engine, 0 = system engine
        msg.arg2 = baidu? USE_BAIDU_TTS : USE_SYSTEM_TTS;
        handler.sendMessage(msg);
    }

    /**
     * Queued speech is dropped first. The cancel then stops playback only if the speaking flag is
     * set.
     */
    public void stop() {
        handler.removeMessages(MSG_SEND_TTS);
        handler.sendEmptyMessage(MSG_CANCEL);
    }

    /**
     * Becomes true only once the tts thread has handled the speak message, so it can stay false
     * briefly after speak returns.
     */
    public boolean isSpeaking() {
        return speaking;
    }
}
