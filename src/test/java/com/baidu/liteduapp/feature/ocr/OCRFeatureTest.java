/*
 * Calls OCRFeature's response listener directly with an answer whose errno is -20006. It expects
 * the callback's onError with that code and the timeout message, not onResult.
 */
package com.baidu.liteduapp.feature.ocr;

import static org.junit.Assert.assertEquals;

import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.beans.recognize.OCRRecognizeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The OCR answer's timeout errno becomes the timeout error, not an empty result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OCRFeatureTest {

    @Test
    public void timeoutErrnoIsReportedAsTimeout() {
        OCRRecognizeResponse answer = new OCRRecognizeResponse();
        // Only errno is set; every other field keeps its default.
        answer.errno = -20006;
        final String[] error = new String[1];
        new OCRFeature.MyListener(new OCRFeature(), new FeatureProcessParams(), new OnResultCallback() {
            @Override
            public void onResult(FeatureResult result, FeatureProcessParams params) {
                // The "result " prefix makes a wrong call to onResult show up plainly in the
                // assertion's message.
                error[0] = "result " + result.content;
            }

            @Override
            public void onError(int code, String msg, FeatureProcessParams params) {
                error[0] = code + " " + msg;
            }
        }).onSuccess(answer);
        assertEquals("-20006 文字识别超时，请重试", error[0]);
    }
}
