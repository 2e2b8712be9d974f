/*
 * Contract for a feature that takes a JPEG and reports through OnResultCallback, and that can be
 * canceled.
 */
package com.baidu.liteduapp.feature.base;

import com.baidu.liteduapp.feature.OnResultCallback;

public interface IFeature {
    void process(byte[] jepg, FeatureProcessParams param, OnResultCallback callback);

    void cancel();

    boolean isCanceled();
}
