/*
 * Full-screen root view of an OverlayWindow. The back key always dismisses the window, and a touch
 * release dismisses it only when the owner is cancelable. Every touch is consumed, so the views
 * underneath get none.
 */
package com.baidu.liteduapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class OverlayContainer extends LinearLayout {
	final OverlayWindow owner;

	public OverlayContainer(OverlayWindow window, Context context) {
		super(context);
		this.owner = window;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Dismisses regardless of cancelable, and still passes the key on for normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			this.owner.dismiss();
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.owner.cancelable && event.getAction() == MotionEvent.ACTION_UP) {
			this.owner.dismiss();
		}
		// Returning true even for ACTION_DOWN makes this view receive the rest of the gesture,
		// including the ACTION_UP that dismisses.
		return true;
	}

}
