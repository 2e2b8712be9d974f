/*
 * Runs text recognition on an image. process hands the compressed image to processImpl, which
 * Base64-encodes it without line breaks and passes it to RecognizeApi.identifyOcr with a
 * MyListener. The listener forwards network errors unchanged and maps errno -20006 to the
 * str_hint_ocr_timeout_error message. Otherwise it joins all recognized words into one result
 * string. Nothing is delivered when the callback is null.
 */
package com.baidu.liteduapp.feature.ocr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureBase;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.api.RecognizeApi;
import com.baidu.liteduapp.http.beans.recognize.OCRRecognizeResponse;
import com.baidu.liteduapp.http.beans.recognize.OCRResult;
import com.baidu.liteduapp.http.core.ResponseCallback;

public class OCRFeature extends FeatureBase {
    @Override
    public void process(byte[] compressedImage,
            FeatureProcessParams params, OnResultCallback callback) {
        super.process(compressedImage, params, callback);
        processImpl(compressedImage, params, callback);
    }

    private void processImpl(byte[] compressedImage, FeatureProcessParams params,
            OnResultCallback callback) {
        String base64Image = Base64.encodeToString(compressedImage, Base64.NO_WRAP);
        RecognizeApi api = new RecognizeApi(DuEyeApplication.getInstance());
        api.identifyOcr(base64Image, new MyListener(this, params, callback));
    }

    static class MyListener extends ResponseCallback<OCRRecognizeResponse> {
        final OCRFeature feature;
        private FeatureProcessParams params;
        private OnResultCallback callback;

        public MyListener(OCRFeature feature, FeatureProcessParams params, OnResultCallback callback) {
            this.feature = feature;
            this.params = params;
            this.callback = callback;
        }

        /**
         * Passes the network layer's own error code and message straight to the callback.
         */
        @Override
        public void onError(Context context, int errorCode, String errorMessage) {
            if (callback != null) {
                callback.onError(errorCode, errorMessage, params);
            }
        }

        @Override
        public void onSuccess(OCRRecognizeResponse ocrRecognizeResponse) {
            if (callback != null) {
                FeatureResult result;
                // Only this errno is treated as a failure; any other errno, nonzero ones included,
                // falls through to building a result.
                if (ocrRecognizeResponse.errno == -20006) {
                    String msg = DuEyeApplication.getInstance().getString(R.string.str_hint_ocr_timeout_error);
                    callback.onError(ocrRecognizeResponse.errno, msg, params);
                } else {
                    result = new FeatureResult();
                    StringBuilder sb = new StringBuilder();
                    // Words are concatenated with no separator, in response order, skipping null
                    // or empty entries. A null or empty ret list gives an empty content string
                    // that is still delivered as a successful result.
                    if (ocrRecognizeResponse.ret != null) {
                        for (OCRResult r : ocrRecognizeResponse.ret) {
                            if (!TextUtils.isEmpty(r.word)) {
                                sb.append(r.word);
                            }
                        }
                    }
                    result.content = sb.toString();
                    callback.onResult(result, params);
                }
            }
        }
    }
}
