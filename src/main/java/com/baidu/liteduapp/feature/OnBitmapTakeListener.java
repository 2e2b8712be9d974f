/*
 * Callback interface through which a captured Bitmap is handed to a listener.
 */
package com.baidu.liteduapp.feature;

import android.graphics.Bitmap;

public interface OnBitmapTakeListener {

    public void onBitmapTake(Bitmap bmp);
}
