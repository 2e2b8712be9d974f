/*
 * Runnable that passes a Bitmap and its Bundle to an IFeature's process method, between onStart
 * and OnFinish notifications to the runnable callback.
 */
package com.baidu.liteduapp.feature;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.liteduapp.featurebase.IFeature;

public class FeatureBitmapRunnable extends FeatureRunnable {

	Bitmap mBmp;

	public FeatureBitmapRunnable(IFeature feature, Bitmap bmp, Bundle bundle,
			OnResultCallback callback,
			OnFeatureRunnableCallback runnablecallback) {
		mFeature = feature;
		mBmp = bmp;
		mBundle = bundle;
		mResultCallback = callback;
		mRunnablecallback = runnablecallback;
	}

	@Override
	public void run() {
		// Cancellation is checked only here, before onStart. A cancel set while process runs still
		// lets OnFinish fire.
		if (isCanceled) {
			return;
		}

		if (mRunnablecallback != null) {
			mRunnablecallback.onStart(this);
		}

		if (mFeature != null) {
			mFeature.process(mBmp, mBundle, mResultCallback);
		}

		if (mRunnablecallback != null) {
			mRunnablecallback.OnFinish(this);
		}
	}

}
