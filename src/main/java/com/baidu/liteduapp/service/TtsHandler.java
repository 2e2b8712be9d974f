package com.baidu.liteduapp.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs on the tts thread. What 1 speaks msg.obj using arg2 as the engine flag; what 2 stops
 * current speech.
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
            case 1:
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
                if (msg.obj == null) return;
                if (1 == msg.arg2)
                {
                    manager.synthesizer.speak((String) msg.obj);
                    // Set here and cleared by the listener on finish or error, or by message 2.
                    manager.speaking = true;
                    Log.d(TtsManager.TAG, "baidu tts : " + msg.obj);
                    return;
                }
                int result = -1;
                if(msg.arg2 == 0)
                {

                     result = manager.synthesizer.speak((String) msg.obj);
                    manager.speaking = true;
                    Log.d(TtsManager.TAG, "system tts : " + result+" , "+msg.obj);
                }




                break;

            // Does nothing unless a speak has marked speaking.
            case 2:
                if(manager.speaking) {
                    manager.synthesizer.stop();
                    manager.speaking = false;
                }
                break;

        }
    }

}
