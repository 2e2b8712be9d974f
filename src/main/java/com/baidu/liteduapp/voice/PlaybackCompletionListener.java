/*
 * Frees each prompt's MediaPlayer once playback finishes, because playPrompt attaches this
 * listener to every player it creates.
 */
package com.baidu.liteduapp.voice;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceController controller;

    PlaybackCompletionListener(VoiceController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
