package com.baidu.liteduapp.feature.base;

import com.baidu.liteduapp.feature.OnResultCallback;

/**
 * Base for features. process clears the cancel flag, so a subclass must call super.process
 * first, or a cancel left from an earlier run stays set.
 */
public class FeatureBase implements IFeature {

    private boolean isCanceled = false;

    @Override
    public void process(byte[] jpeg, FeatureProcessParams param, OnResultCallback callback) {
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
