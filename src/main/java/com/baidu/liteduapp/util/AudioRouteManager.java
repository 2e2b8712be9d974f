/*
 * Chooses earpiece or speaker for in-communication audio and listens for headset plug and
 * becoming-noisy broadcasts. register adds the HeadsetReceiver to the context, and unregister
 * removes it and restores the normal audio mode, so the two calls must be paired. routeAudio picks
 * the output in between, and each choice is logged and shown as a short toast.
 */
package com.baidu.liteduapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

public class AudioRouteManager {
    public static final String TAG = AudioRouteManager.class.getSimpleName();

    AudioManager audioManager;
    private Context context;
    private HeadsetReceiver headsetReceiver;

    public AudioRouteManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Built once and given this manager; register and unregister both use this same receiver
        // instance.
        headsetReceiver = new HeadsetReceiver(this);
    }

    private void showMessage(String message) {
        Log.i(TAG, message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * The earpiece wins when a wired headset is plugged in or forceEarpiece is true; otherwise the
     * speakerphone is turned on. An exception from the audio service is printed and swallowed, and
     * setMode is then skipped.
     */
    public void routeAudio(boolean forceEarpiece) {
        try {
            if (audioManager.isWiredHeadsetOn() || forceEarpiece) {
                showMessage("use ear phone");
                audioManager.setSpeakerphoneOn(false);
            } else {
                showMessage("use speaker");
                audioManager.setSpeakerphoneOn(true);
            }

            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void unregister() {
        // Android throws IllegalArgumentException here if this receiver was not registered first.
        context.unregisterReceiver(headsetReceiver);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
