/*
 * Shared base for features. Both process overloads only clear the cancel flag, so a subclass that
 * calls super first starts each run uncanceled, and cancel sets the flag that isCanceled reports.
 */
package com.baidu.liteduapp.featurebase;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.liteduapp.feature.OnResultCallback;

public class FeatureBase implements IFeature {

    private boolean isCanceled = false;

    @Override
    public void process(Bitmap bmp, Bundle bundle, OnResultCallback callback) {
        isCanceled = false;
    }

    @Override
    public void process(byte[] jpegPic, Bundle bundle, OnResultCallback callback) {
        isCanceled = false;
    }

    @Override
    public void cancel() {
        isCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }
}
