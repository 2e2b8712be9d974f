/*
 * Contract for a feature that takes a picture as a Bitmap or as JPEG bytes with a Bundle, reports
 * through a callback, and can be canceled.
 */
package com.baidu.liteduapp.featurebase;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.liteduapp.feature.OnResultCallback;

public interface IFeature {
    
    void process(Bitmap bmp, Bundle bundle, OnResultCallback callback);
    
    void process(byte[] jpegPic, Bundle bundle, OnResultCallback callback);
    
    void cancel();
    
    boolean isCanceled();
    
}
