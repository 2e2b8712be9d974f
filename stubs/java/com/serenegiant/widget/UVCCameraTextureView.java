/*
 * Stand-in for the serenegiant UVC library's preview view (com.serenegiant.widget.UVCCameraTextureView).
 * The camera stand-in streams no preview, so resuming and pausing change nothing.
 */
package com.serenegiant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView {
    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
