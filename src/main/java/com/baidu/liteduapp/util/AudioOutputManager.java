/*
 * Switches call-style audio between the earpiece and the loudspeaker according to headset state.
 * The constructor caches the system audio service and a receiver. init registers that receiver for
 * headset-plug and becoming-noisy broadcasts, and destory unregisters it and restores normal mode,
 * so init must run before destory. setSpeakerByCurrentState makes the first routing choice and
 * enters in-communication mode; after that the receiver flips only the speakerphone flag as
 * broadcasts arrive. Every switch is announced by showHint as a log line and a short toast.
 */
package com.baidu.liteduapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

public class AudioOutputManager {

    private AudioStreamReceiver myAudioStreamReceiver;

    public static final String TAG = AudioOutputManager.class.getSimpleName();
    private AudioManager audioManager;
    private Context mContext;

    public AudioOutputManager(Context context) {
        mContext = context;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        myAudioStreamReceiver = new AudioStreamReceiver();
    }

    public void init() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(myAudioStreamReceiver, intentFilter);
    }

    /**
     * The platform throws when asked to unregister a receiver that was never registered, so this
     * must follow init. Resetting to normal mode undoes the in-communication mode set by
     * setSpeakerByCurrentState.
     */
    public void destory() {
        mContext.unregisterReceiver(myAudioStreamReceiver);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 如果是耳机，就使用听筒；反之使用扬声器
     */
    public void setSpeakerByCurrentState(boolean useUVC) {
        // 设置比如耳机还是扬声器
        try {
            // A wired headset or a true useUVC both turn the speakerphone off. Any exception from
            // the audio service is caught and only printed.
            if (audioManager.isWiredHeadsetOn() || useUVC) {
                showHint("use ear phone");
                audioManager.setSpeakerphoneOn(false);
            } else {
                showHint("use speaker");
                audioManager.setSpeakerphoneOn(true);
            }
            // The mode is set after the speaker flag in both branches, so every successful call
            // ends in in-communication mode until destory resets it.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHint(String msg) {
        Log.i(TAG, msg);
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles only the two actions that init registered, and changes only the speakerphone flag,
     * never the audio mode.
     */
    private class AudioStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // 音频输出改变，由听筒切换到外放
                showHint("audio become noisy");
                // Noisy means output is leaving a headset, so audio falls back to the loudspeaker;
                // the check skips the call when the speaker is already on.
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // Intents without a state extra are ignored. A state of 0 turns the speaker on, 1
                // turns it off, and any other value changes nothing.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        // 未插入耳机
                        showHint("headset not connected");
                        audioManager.setSpeakerphoneOn(true);
                    } else if (state == 1) {
                        // 耳机已插入
                        showHint("headset connected");
                        audioManager.setSpeakerphoneOn(false);
                    }
                }
            }
        }
    }
}
