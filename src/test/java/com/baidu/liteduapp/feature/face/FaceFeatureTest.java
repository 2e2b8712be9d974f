package com.baidu.liteduapp.feature.face;

import static org.junit.Assert.assertEquals;

import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.beans.friend.FaceCaptionResponse;
import com.baidu.liteduapp.http.beans.friend.FriendVerifyResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FaceFeature's rule: a verified friend's name wins whichever answer comes first; the face
 * description is reported only when verification fails, and an error only when both fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FaceFeatureTest {
    private static final String FRIEND = "{\"username\":\"小明\",\"score\":85,\"errnum\":0}";
    private static final String NO_MATCH = "{\"score\":12,\"errnum\":-3}";
    private static final String GIRL = "{\"result\":{\"_ret\":{\"jsonRet\":"
            + "\"{\\\"ret\\\":[{\\\"age\\\":8.5,\\\"gender\\\":0,\\\"expression\\\":1,\\\"expressionprob\\\":0.9}]}\"}}}";
    private static final String NO_FACE = "{\"result\":{\"_ret\":{\"jsonRet\":\"{\\\"errno\\\":-8,\\\"ret\\\":[]}\"}}}";

    /** Answers verification and description in the given order; returns what was reported. */
    private static List<String> answer(boolean captionFirst, String verify, String caption) {
        List<String> reported = new ArrayList<String>();
        OnResultCallback callback = new OnResultCallback() {
            @Override
            public void onResult(FeatureResult result, FeatureProcessParams param) {
                reported.add(result.content);
            }

            @Override
            public void onError(int code, String msg, FeatureProcessParams param) {
                reported.add("error " + msg);
            }
        };
        FaceFeature feature = new FaceFeature();
        FaceFeature.VerifyListener v = feature.new VerifyListener(feature.mRequestID, callback, null);
        FaceFeature.FaceCapListener c = feature.new FaceCapListener(feature.mRequestID, callback, null);
        Gson gson = new Gson();
        if (captionFirst) {
            c.onSuccess(gson.fromJson(caption, FaceCaptionResponse.class));
        }
        v.onSuccess(gson.fromJson(verify, FriendVerifyResponse.class));
        if (!captionFirst) {
            c.onSuccess(gson.fromJson(caption, FaceCaptionResponse.class));
        }
        return reported;
    }

    @Test
    public void friendNameWinsAndDescriptionOnlyWhenVerificationFails() {
        assertEquals(Arrays.asList("小明"), answer(true, FRIEND, GIRL));
        assertEquals(Arrays.asList("小明"), answer(false, FRIEND, GIRL));
        assertEquals(Arrays.asList("一位面带微笑8岁左右的女孩,"), answer(true, NO_MATCH, GIRL));
        assertEquals(Arrays.asList("一位面带微笑8岁左右的女孩,"), answer(false, NO_MATCH, GIRL));
        assertEquals(Arrays.asList("error 人脸识别失败"), answer(false, NO_MATCH, NO_FACE));
    }
}
