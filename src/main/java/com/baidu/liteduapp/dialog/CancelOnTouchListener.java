/*
 * Touch listener that cancels its BaseDialog on any touch event. It returns false, so the view's
 * own onTouchEvent still runs.
 */
package com.baidu.liteduapp.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * BaseDialog的取消监听器
 */

class CancelOnTouchListener implements View.OnTouchListener {
    final BaseDialog dialog;

    CancelOnTouchListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dialog.cancel();
        return false;
    }
}
