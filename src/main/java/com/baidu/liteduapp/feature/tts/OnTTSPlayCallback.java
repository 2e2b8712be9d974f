/*
 * Callback that receives either a TTSResponse with its Bundle, or an error type, message and
 * Bundle.
 */
package com.baidu.liteduapp.feature.tts;

import android.os.Bundle;

public interface OnTTSPlayCallback {

	public void onTTSPlay(Bundle bundle,TTSResponse ttsResponse);
	
	public void onError(int type, String msg, Bundle bundle);
}
