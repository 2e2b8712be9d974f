/*
 * Turns start intents into VoiceController requests. An intent with the start-voice action picks
 * one of four requests by an int extra, and a missing extra means a wake-up request. A null intent
 * or any other action also requests wake-up. Action values that match none of the four do nothing.
 */
package com.baidu.liteduapp.voice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class EyeVoiceService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null && Consts.INTENT_ACTION_START_VOICE.equals(intent.getAction())) {
            Log.d("eyevoice", "start service");
            // With no extra present, VALUE_START_DECODE is used, so the intent acts as a wake-up
            // request.
            int action = intent.getIntExtra(Consts.KEY_EXTRAS_START_OR_STOP, Consts.VALUE_START_DECODE);
            if (action == Consts.VALUE_START_DECODE) {
                VoiceController.getInstance().requestWakeup();
            }
            else if (action == Consts.VALUE_STOP_DECODE) {
                VoiceController.getInstance().cancelVoice();
            }
            else if (action == Consts.VALUE_START_RECOGNITION) {
                VoiceController.getInstance().startRecognition();
            }
            else if (action == Consts.VALUE_STOP_RECOGNITION) {
                VoiceController.getInstance().stopRecognition();
            }
        }
        else {
            Log.d("eyevoice", "intent has no action");
            VoiceController.getInstance().requestWakeup();
        }
        // The superclass result is passed through unchanged.
        return result;
    }
}
