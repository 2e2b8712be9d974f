/*
 * Speaks the camera-disconnected notice when run, loading the string through the context last
 * stored on the receiver that posted it.
 */
package com.baidu.liteduapp.broadcast;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.service.TtsManager;

class CameraDisconnectTask implements Runnable {

	final CameraConnectReceiver receiver;

	CameraDisconnectTask(CameraConnectReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		String ttsPlay = receiver.context.getString(R.string.str_camera_disconnect);
		TtsManager.getInstance().speak(ttsPlay, TtsManager.nextSequence());
	}
	
	
	
}
