/*
 * Describes a face in an image by starting two requests through FaceApiManager: a friend check for
 * the given user id and a general face caption. Both public process overloads pass JPEG bytes to
 * processImp, which starts a new request id and clears the shared state. The two listeners work
 * together through mFriendResult and mFaceCaptionResult. A matched friend's name is reported;
 * otherwise the caption is reported, in whichever order the replies arrive. Replies that carry an
 * older request id are ignored.
 */
package com.baidu.liteduapp.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.baidu.idl.faceapisdk.FaceApiManager;
import com.baidu.idl.faceapisdk.request.FaceApiErrorCode;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.featurebase.FeatureBase;
import com.baidu.liteduapp.featurebase.FeatureResult;
import com.baidu.liteduapp.util.ImageUtils;

public class FaceFeature extends FeatureBase {

    private static final String TAG = FaceFeature.class.getSimpleName();

    /**
     * A verification score must be strictly above this to count as a friend: 55 names the friend,
     * while 40 falls back to the caption.
     */
    private static final float VERIFY_SCORE_THRESHOLD = 40.0f;

    /**
     * States of mFriendResult: DEFAULT_FRIEND while verification is pending, NO_FRIEND when no
     * friend matched or verification failed, and FIND_FRIEND once a friend's name has been
     * reported.
     */
    private static final int NO_FRIEND = 1;
    private static final int FIND_FRIEND = 2;
    private static final int DEFAULT_FRIEND = 0;

    /**
     * Holds a caption that arrived before verification answered, until verification decides
     * whether it is read out.
     */
    private String mFaceCaptionResult;

    private int mRequestID = 0;
    private int mFriendResult = DEFAULT_FRIEND;

    public FaceFeature() {
        Log.i(TAG, "FaceFeature()");
    }

    @Override
    public void process(Bitmap aDataSource, Bundle aInfoBundle, OnResultCallback callback) {
        super.process(aDataSource, aInfoBundle, callback);
        // Bitmaps are compressed to JPEG at the upload quality, so both overloads end up sending
        // bytes.
        byte[] jpeg = ImageUtils.getJpegByteFromBitmap(aDataSource, DuEyeApplication.UPLOAD_JPEG_QUALITY);
        processImp(jpeg, aInfoBundle, callback);
    }

    @Override
    public void process(byte[] aDataSource, Bundle aInfoBundle, OnResultCallback callback) {
        super.process(aDataSource, aInfoBundle, callback);
        processImp(aDataSource, aInfoBundle, callback);
    }

    /**
     * The two requests start one after the other without waiting, so their replies can arrive in
     * either order, and the listeners handle both orders.
     */
    private void processImp(byte[] aDataSource, Bundle aInfoBundle, OnResultCallback aCallback) {
        // Each listener keeps the id it was created with. Answers whose id is no longer current
        // belong to an older image and are dropped. The new image starts with no answer of its own.
        mRequestID++;
        mFriendResult = DEFAULT_FRIEND;
        mFaceCaptionResult = null;
        // 先做朋友识别
        String userID = aInfoBundle.getString("uid");
        Log.d(TAG, "process face with userid " + userID);
        FaceApiManager.getInstance().verifyFriend(DuEyeApplication.getContext(), userID, aDataSource, new VerifyListener(mRequestID, aCallback, aInfoBundle));

        // face caption
        FaceApiManager.getInstance().faceCaption(DuEyeApplication.getContext(), aDataSource, new FaceCapListener(mRequestID, aCallback, aInfoBundle));
    }

    private class VerifyListener implements FaceApiManager.OnVerifyFaceListener {

        private OnResultCallback mCallback;
        private Bundle mBundle;

        private int mRequestID;

        public VerifyListener(int aRequestID, OnResultCallback aCallback, Bundle aBundle) {
            mRequestID = aRequestID;
            mCallback = aCallback;
            mBundle = aBundle;
        }

        /**
         * find friend 试下，face caption返回就读
         */
        private void returnCaptionResultIfNeeded() {
            // 读face caption
            if (mFaceCaptionResult != null) {
                FeatureResult result = new FeatureResult();
                result.content = mFaceCaptionResult;
                mCallback.onResult(result, mBundle);
            }
        }

        @Override
        public void onVerifyResult(String aUserName, float aScore) {
            if (mRequestID == FaceFeature.this.mRequestID) {
                Log.d(TAG, "verifyFriend onVerifyResult  username " + aUserName + " score" + aScore);
                FeatureResult result;
                if (aScore > VERIFY_SCORE_THRESHOLD) {
                    result = new FeatureResult();
                    // Only the text before the first colon is reported, so "name:extra" gives
                    // "name". A name made only of colons splits into no parts and is treated as no
                    // match.
                    String[] parts = aUserName.split(":");
                    if (parts != null && parts.length > 0) {
                        result.content = parts[0];
                        mFriendResult = FIND_FRIEND;
                        mCallback.onResult(result, mBundle);
                    } else {
                        mFriendResult = NO_FRIEND;
                        returnCaptionResultIfNeeded();
                    }
                } else {
                    // 阈值以下，读face cation
                    mFriendResult = NO_FRIEND;
                    returnCaptionResultIfNeeded();
                }
            }
        }

        @Override
        public void onVerifyError(int aErrCode, String aMsg) {
            if (mRequestID == FaceFeature.this.mRequestID) {
                Log.d(TAG, "verifyFriend onVerifyError  code " + aErrCode + " msg " + aMsg);
                mFriendResult = NO_FRIEND;
                // A no-face error is reported at once instead of the caption. Any other
                // verification error falls back to the caption, if it has already arrived.
                if (aErrCode == FaceApiErrorCode.ERROR_TYPE_NO_FACE) {
                    // 上传的图片可能有问题
                    mCallback.onError(aErrCode, aMsg, mBundle);
                } else {
                    // 读face cation
                    returnCaptionResultIfNeeded();
                }
            }
        }
    }

    private class FaceCapListener implements FaceApiManager.OnVerifyFaceListener {
        private OnResultCallback mCallback;
        private Bundle mBundle;

        private int mRequestID;

        public FaceCapListener(int aRequestID, OnResultCallback aCallback, Bundle aBundle) {
            mRequestID = aRequestID;
            mCallback = aCallback;
            mBundle = aBundle;
        }

        @Override
        public void onVerifyResult(String aCaption, float aScore) {
            Log.d(TAG, "faceCaption onVerifyResult  username " + aCaption + " score " + aScore);
            if (mRequestID == FaceFeature.this.mRequestID) {
                // If verification is still pending, the caption is kept for it to read later.
                // After NO_FRIEND the caption is reported now, and after FIND_FRIEND it is dropped
                // because the friend's name was already given.
                if (mFriendResult == DEFAULT_FRIEND) {
                    // 先保存起来,等下在读出
                    mFaceCaptionResult = aCaption;
                } else if (mFriendResult == NO_FRIEND) {
                    // 朋友识别结果是NO，直接读caption
                    FeatureResult result = new FeatureResult();
                    result.content = aCaption;
                    mCallback.onResult(result, mBundle);
                }
            }
        }

        @Override
        public void onVerifyError(int aErrCode, String aMsg) {
            Log.d(TAG, "faceCaption onVerifyError : " + aMsg);
            // Caption errors are reported only once verification has found no friend. While
            // verification is pending or after a friend was found, the error is only logged.
            if (mRequestID == FaceFeature.this.mRequestID && mFriendResult == NO_FRIEND) {
                // 错误显示
                mCallback.onError(aErrCode, aMsg, mBundle);
            }
        }
    }

}
