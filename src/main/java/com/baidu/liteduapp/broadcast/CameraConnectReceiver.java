/*
 * Turns camera connect and disconnect broadcasts into spoken notices through the shared TTS
 * manager. A connect notice is spoken at once unless the KeyCancelTTS extra is true. A disconnect
 * notice is posted to run one second later in CameraDisconnectTask, which reads the context stored
 * here.
 */
package com.baidu.liteduapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.service.TtsManager;

public class CameraConnectReceiver extends BroadcastReceiver{
    
    Context context;
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stored on every broadcast so the delayed disconnect task can load its string.
        this.context = context;
        if(intent != null){
            if(intent.getAction().equals("android.intent.action.CAMERA_CONNECT")){
                boolean keyCancelTTS = intent.getBooleanExtra("KeyCancelTTS", false);
                if (!keyCancelTTS) {
                    String ttsPlay = context.getString(R.string.str_camera_connect);
                    TtsManager.getInstance().speak(ttsPlay, TtsManager.nextSequence());
                }
            }else if(intent.getAction().equals("android.intent.action.CAMERA_DISCONNECT")){
                handler.postDelayed(new CameraDisconnectTask(this), 1000);
            }
        }
    }

}
