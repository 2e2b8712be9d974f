/*
 * Runs 300 ms after a key release. Unless the recorded second release lies 0 to 300 ms after the
 * first, it resets both gesture flags and fires a single click.
 */
package com.baidu.liteduapp.broadcast;

import android.util.Log;

class ClickTimeoutTask implements Runnable {

	@Override
	public void run() {
		// 延时300ms单击
		if((PressGestureManager.secondClickTime - PressGestureManager.firstClickTime) > 300L || (PressGestureManager.secondClickTime - PressGestureManager.firstClickTime) < 0L){
			Log.i("ZBB", " click");
			PressGestureManager.awaitingFirstPress = true;
			PressGestureManager.awaitingFirstClick = true;
			PressGestureManager.onSingleClick();
		}
	}
	
	
}
