/*
 * Mirrors text-to-speech events on the main screen. An error replaces the result text with the
 * error message and hides the copy button. A played item that carries text shows that text and
 * reveals the copy button.
 */
package com.baidu.liteduapp.activities;

import android.view.View;

import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.service.TtsCallback;
import com.baidu.liteduapp.service.TtsText;

class FeatureStatusListener implements TtsCallback {
    final MainActivity activity;

    FeatureStatusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errCode, String errMsg, FeatureProcessParams params) {
        this.activity.resultText.setText(errMsg);
        this.activity.copyButton.setVisibility(View.GONE);
    }

    @Override
    public void onTTSPlay(FeatureProcessParams params, TtsText text) {
        // Text is shown and copying offered only when the spoken item carries text.
        if (text.text != null) {
            this.activity.resultText.setText(text.text);
            this.activity.copyButton.setVisibility(View.VISIBLE);
        }
    }
}
