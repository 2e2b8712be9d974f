package com.baidu.liteduapp.activities;

import android.graphics.Bitmap;

import com.baidu.liteduapp.feature.OnPhotoTakeListener;

/**
 * Shows a newly taken photo in the capture button and resets any earlier result.
 */
class PhotoTakeHandler implements OnPhotoTakeListener {
    final MainActivity activity;

    PhotoTakeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // com.baidu.liteduapp.feature.OnPhotoTakeListener
    public void onBitmapTake(Bitmap bitmap) {
        // -1 is opaque white, the ARGB value 0xFFFFFFFF.
        this.activity.captureButton.setBorderColor(-1);
        this.activity.captureButton.setBorderWidth(6);
        this.activity.captureButton.setImageBitmap(bitmap);
        this.activity.capturedBitmap = bitmap;
        // The old result text belongs to the previous photo, so it is cleared and its copy button
        // hidden (8 is GONE).
        this.activity.resultText.setText("");
        this.activity.copyButton.setVisibility(8);
    }
}
