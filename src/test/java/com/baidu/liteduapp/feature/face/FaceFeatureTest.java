/*
 * Checks how FaceFeature merges its two answers, friend verification and face description, into
 * the single result a callback receives. The first test builds both listeners for one request and
 * feeds them canned JSON in either order. The second runs process twice against the server that
 * AppRunner.useServer selects. It counts finished Volley requests, two per photo, to know when
 * each photo has been answered. Every result or error lands in one list from AppRunner.reportTo,
 * so a missing or doubled report shows up as a wrong list.
 */
package com.baidu.liteduapp.feature.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.baidu.liteduapp.AppRunner;
import com.baidu.liteduapp.DuEyeApplication;

import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.http.beans.friend.FaceCaptionResponse;
import com.baidu.liteduapp.http.beans.friend.FriendVerifyResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.android.volley.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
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
    /**
     * A verification answer with errnum 0 and a username; the tests expect 小明 to be the only thing
     * reported.
     */
    private static final String FRIEND = "{\"username\":\"小明\",\"score\":85,\"errnum\":0}";
    /**
     * A verification answer with a non-zero errnum, so the description has to decide the result.
     */
    private static final String NO_MATCH = "{\"score\":12,\"errnum\":-3}";
    /**
     * jsonRet holds JSON as a string inside the JSON, hence the double escaping; the tests expect
     * age 8.5, gender 0 and expression 1 to read as "一位面带微笑8岁左右的女孩,".
     */
    private static final String GIRL = "{\"result\":{\"_ret\":{\"jsonRet\":"
            + "\"{\\\"ret\\\":[{\\\"age\\\":8.5,\\\"gender\\\":0,\\\"expression\\\":1,\\\"expressionprob\\\":0.9}]}\"}}}";
    /**
     * An empty ret list; paired with NO_MATCH, both answers fail, so the error is expected.
     */
    private static final String NO_FACE = "{\"result\":{\"_ret\":{\"jsonRet\":\"{\\\"errno\\\":-8,\\\"ret\\\":[]}\"}}}";

    /** Answers verification and description in the given order; returns what was reported. */
    private static List<String> answer(boolean captionFirst, String verify, String caption) {
        // Collects every report in order, so a second report for the same request would give a
        // two-element list and fail the equality checks.
        List<String> reported = new ArrayList<String>();
        OnResultCallback callback = AppRunner.reportTo(reported);
        FaceFeature feature = new FaceFeature();
        // Both listeners take the feature's current mRequestID, so they count as answers to the
        // same request.
        FaceFeature.VerifyListener v = feature.new VerifyListener(feature.mRequestID, callback, null);
        FaceFeature.FaceCapListener c = feature.new FaceCapListener(feature.mRequestID, callback, null);
        Gson gson = new Gson();
        // The order is the only thing that varies; verification is always answered between the two
        // possible description calls.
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
        // With verification failed, the description is reported whether it arrives before or after
        // verification.
        assertEquals(Arrays.asList("一位面带微笑8岁左右的女孩,"), answer(true, NO_MATCH, GIRL));
        assertEquals(Arrays.asList("一位面带微笑8岁左右的女孩,"), answer(false, NO_MATCH, GIRL));
        assertEquals(Arrays.asList("error 人脸识别失败"), answer(false, NO_MATCH, NO_FACE));
    }

    /** Two strangers' photos in a row: the second photo is answered once, with its own description. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextPhotoReportedOnceWithItsOwnDescription() {
        // Makes the requests from process go to the server AppRunner configures, not to canned
        // listeners.
        AppRunner.useServer();
        List<String> reported = new ArrayList<String>();
        OnResultCallback callback = AppRunner.reportTo(reported);
        // A one-element array, so the lambda below can increment it.
        int[] answered = {0};
        RequestQueue.RequestFinishedListener<Object> counter = request -> answered[0]++;
        DuEyeApplication.getRequestQueue().addRequestFinishedListener(counter);
        FeatureProcessParams param = new FeatureProcessParams();
        // The nanoTime suffix gives a uid that no earlier run has used.
        param.setUid("nobody" + System.nanoTime());
        FaceFeature feature = new FaceFeature();

        feature.process(skin(Color.rgb(220, 140, 110)), param, callback);
        // Waits for two finished requests, verification and description, before the first photo
        // counts as answered.
        waitForAnswers(answered, 2);
        // Taken before the second photo, so a later change to the first report would make the
        // assertion below fail.
        String first = reported.get(0);
        feature.process(skin(Color.rgb(200, 150, 120)), param, callback);
        waitForAnswers(answered, 4);
        // The request queue belongs to the application, so the counter is removed before other
        // tests reuse it.
        DuEyeApplication.getRequestQueue().removeRequestFinishedListener(counter);

        assertEquals(2, reported.size());
        assertEquals(first, reported.get(0));
        // The second report must be a description ("一位…") that differs from the first, proving it
        // was not a copy of the earlier answer.
        assertTrue(reported.get(1), !reported.get(1).equals(first) && reported.get(1).startsWith("一位"));
    }

    /** A JPEG of one skin colour, which the server stand-in takes for a face. */
    private static byte[] skin(int color) {
        // A 200×200 bitmap filled with one colour; the two colours used give two different photos.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void waitForAnswers(int[] answered, int count) {
        // At most 500 rounds of 20 ms looper time plus 20 ms real sleep. Real sleep matters
        // because Volley does its network work on other threads and posts results to the main
        // looper.
        for (int i = 0; i < 500 && answered[0] < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails if the count was not reached within the rounds.
        assertEquals(count, answered[0]);
    }
}
