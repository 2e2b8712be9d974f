/*
 * Runnable for raw JPEG bytes. Unless it is canceled first, it signals onStart, passes the byte
 * array and Bundle to the feature's process method with the result callback, then signals
 * OnFinish.
 */
package com.baidu.liteduapp.feature;

import android.os.Bundle;

import com.baidu.liteduapp.featurebase.IFeature;

public class FeatureJepgRunnable extends FeatureRunnable {

	byte[] mJpeg;

	public FeatureJepgRunnable(IFeature feature, byte[] jpeg, Bundle bundle,
			OnResultCallback callback,
			OnFeatureRunnableCallback runnablecallback) {
		mRunnablecallback = runnablecallback;
		mFeature = feature;
		mJpeg = jpeg;
		mBundle = bundle;
		mResultCallback = callback;
	}

	@Override
	public void run() {
		if (isCanceled) {
			return;
		}

		if (mRunnablecallback != null) {
			mRunnablecallback.onStart(this);
		}

		if (mFeature != null) {
			mFeature.process(mJpeg, mBundle, mResultCallback);
		}

		if (mRunnablecallback != null) {
			mRunnablecallback.OnFinish(this);
		}
	}

}
