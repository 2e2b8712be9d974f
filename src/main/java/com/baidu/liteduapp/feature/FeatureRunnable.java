/*
 * Wraps one feature call on one image as a Runnable. run passes the stored image, parameters and
 * result callback to IFeature.process, with onStart before it and OnFinish after it on the
 * runnable callback. The feature and the runnable callback may each be null and are then skipped.
 */
package com.baidu.liteduapp.feature;

import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.IFeature;

public class FeatureRunnable implements Runnable {
    byte[] mJpeg;
    protected IFeature mFeature;
    protected OnResultCallback mResultCallback;
    protected FeatureProcessParams mParam;
    protected OnFeatureRunnableCallback mRunnablecallback;

    protected boolean isCanceled = false;
    /**
     * Sets the flag first, then stops the feature and reports onCancel. The flag only blocks a run
     * that has not yet passed its check; a run already inside process still calls OnFinish once
     * process returns.
     */
    public void cancel(){
        isCanceled = true;
        if(mFeature != null)
            mFeature.cancel();
        if(mRunnablecallback != null)
            mRunnablecallback.onCancel(this);
    }


    public FeatureRunnable(IFeature feature
            , byte[] img
            , FeatureProcessParams param
            , OnResultCallback resultCallback
            , OnFeatureRunnableCallback runnablecallback) {
        this.mRunnablecallback = runnablecallback;
        this.mFeature = feature;
        this.mJpeg = img;
        this.mParam = param;
        this.mResultCallback = resultCallback;
    }

    @Override
    public void run() {
        // Canceled before starting means no onStart, no process and no OnFinish.
        if (!isCanceled) {
            if (mRunnablecallback != null)
                mRunnablecallback.onStart(this);
            if (mFeature != null)
                mFeature.process(mJpeg, this.mParam, mResultCallback);
            if (mRunnablecallback != null)
                mRunnablecallback.OnFinish(this);
        }

    }


}
