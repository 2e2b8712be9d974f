package com.baidu.liteduapp.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.baidu.liteduapp.feature.OnPhotoTakeListener;

/**
 * Shows a newly taken photo in the capture button and resets any earlier result.
 */
class PhotoTakeHandler implements OnPhotoTakeListener {
    final MainActivity activity;

    PhotoTakeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapTake(Bitmap bitmap) {
        this.activity.captureButton.setBorderColor(Color.WHITE);
        this.activity.captureButton.setBorderWidth(6);
        this.activity.captureButton.setImageBitmap(bitmap);
        this.activity.capturedBitmap = bitmap;
        // The old result text belongs to the previous photo, so it is cleared and its copy button
        // hidden.
        this.activity.resultText.setText("");
        this.activity.copyButton.setVisibility(View.GONE);
    }
}
