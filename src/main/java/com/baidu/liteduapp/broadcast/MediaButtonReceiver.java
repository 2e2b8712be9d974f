/*
 * Feeds media-button presses into the gesture manager. A down event of the chosen key records the
 * press, and an up event runs the click, double-click and long-press logic. Other key codes are
 * ignored.
 */
package com.baidu.liteduapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
	
	protected static final String tag = MediaButtonReceiver.class.getSimpleName();
	
	/**
	 * Public and mutable, so other code can choose which key counts as the gesture button; it
	 * starts as the stop key.
	 */
	public static int mediaKeyCode = KeyEvent.KEYCODE_MEDIA_STOP;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		PressGestureManager.getInstance().setContext(context);
		
		if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if(event.getKeyCode() == mediaKeyCode){
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					PressGestureManager.getInstance().setContext(context);
					PressGestureManager.getInstance().recordPressDown();
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					PressGestureManager.getInstance().handleKeyUp();
				}
			}
		}
	}
	
	

}
