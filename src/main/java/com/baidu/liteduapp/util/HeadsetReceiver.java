package com.baidu.liteduapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Routes audio again when a headset is plugged or unplugged, or output becomes noisy.
 */
class HeadsetReceiver extends BroadcastReceiver {
    final AudioRouteManager manager;

    HeadsetReceiver(AudioRouteManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                || Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            manager.routeAudio(false);
        }
    }
}
