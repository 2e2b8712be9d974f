package com.baidu.liteduapp.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs on the tts thread. MSG_SEND_TTS speaks msg.obj using arg2 as the engine flag; MSG_CANCEL
 * stops current speech.
 */
class TtsHandler extends Handler {

    final TtsManager manager;

    public TtsHandler(TtsManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch(msg.what) {
            case TtsManager.MSG_SEND_TTS:
                Log.d(TtsManager.TAG, "MSG_SEND_TTS received and handle");
                if(msg.obj == null)
                    return;

                if(!(msg.obj instanceof String))
                    return;

                // Current speech is cut off so the new text replaces it rather than queueing
                // behind it.
                if(manager.speaking ) {

                    manager.synthesizer.stop();
                }
                if (TtsManager.USE_BAIDU_TTS == msg.arg2)
                {
                    manager.synthesizer.speak((String) msg.obj);
                    // Set here and cleared by the listener on finish or error, or by MSG_CANCEL.
                    manager.speaking = true;
                    Log.d(TtsManager.TAG, "baidu tts : " + msg.obj);
                    return;
                }
                if(msg.arg2 == TtsManager.USE_SYSTEM_TTS)
                {
                    int result = manager.synthesizer.speak((String) msg.obj);
                    manager.speaking = true;
                    Log.d(TtsManager.TAG, "system tts : " + result+" , "+msg.obj);
                }
                break;

            // Does nothing unless a speak has marked speaking.
            case TtsManager.MSG_CANCEL:
                if(manager.speaking) {
                    manager.synthesizer.stop();
                    manager.speaking = false;
                }
                break;

        }
    }

}
