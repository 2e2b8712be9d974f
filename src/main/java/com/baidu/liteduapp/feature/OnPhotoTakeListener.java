/*
 * Receives a bitmap once a photo has been taken.
 */
package com.baidu.liteduapp.feature;

import android.graphics.Bitmap;

public interface OnPhotoTakeListener {
    void onBitmapTake(Bitmap bitmap);
}
