/*
 * Receives one feature outcome, either a result or an error code with a message, together with the
 * request's own params.
 */
package com.baidu.liteduapp.feature;

import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;

public interface OnResultCallback {
    void onResult(FeatureResult result, FeatureProcessParams param);

    void onError(int code, String msg, FeatureProcessParams param);
}
