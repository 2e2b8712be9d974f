/*
 * Contract for reporting that a TtsText is played, and for errors; both carry the processing
 * params.
 */
package com.baidu.liteduapp.service;

import com.baidu.liteduapp.feature.base.FeatureProcessParams;

public interface TtsCallback {
    public abstract void onTTSPlay(FeatureProcessParams params, TtsText text);

    public abstract void onError(int type, String error, FeatureProcessParams param);
}
