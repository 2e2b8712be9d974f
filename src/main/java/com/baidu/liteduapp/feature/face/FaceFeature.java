/*
 * Recognizes faces in a JPEG by sending it, Base64-encoded, to two remote calls at once. One is a
 * friend verify that may name a known person; the other is a caption request that describes each
 * face by expression, age and gender. The two listeners share mCaptionResult, mFriendResult and
 * mFaceCaptionResult on the outer object, so the caller gets at most one answer per request. That
 * answer is the name as soon as verify succeeds; otherwise the caption once verify has failed;
 * otherwise an error once both have failed. mRequestID tags each request so that replies to an
 * older one are dropped.
 */
package com.baidu.liteduapp.feature.face;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureBase;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.api.FriendApi;
import com.baidu.liteduapp.http.beans.friend.FaceCaptionResponse;
import com.baidu.liteduapp.http.beans.friend.FaceCaptionResult;
import com.baidu.liteduapp.http.beans.friend.FaceCaptionResult.FaceInfo;
import com.baidu.liteduapp.http.beans.friend.FriendVerifyResponse;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.google.gson.Gson;

public class FaceFeature extends FeatureBase {
    /**
     * A verify reply counts as a match only with a score strictly above this and a non-null
     * username; a score of exactly 40 falls through to the caption path.
     */
    private static final float VERIFY_SCORE_THRESHOLD = 40.0f;

    private static final String TAG = FaceFeature.class.getSimpleName();
    /**
     * Each process call raises this. Listeners compare their own copy with it, so only the newest
     * request's replies change state or reach the callback.
     */
    int mRequestID = 0;
    private static final int RESULT_DEFAULT = 0;
    private static final int RESULT_FAILD = 1;
    private static final int RESULT_SUCCESS = 2;

    String mFaceCaptionResult;
    /**
     * Each branch moves from RESULT_DEFAULT to RESULT_FAILD or RESULT_SUCCESS once it answers. A
     * listener reads the other branch's state to decide whether it is the one that reports.
     */
    int mCaptionResult = RESULT_DEFAULT;
    int mFriendResult = RESULT_DEFAULT;
    public FaceFeature() {
        Log.i(TAG, "FaceFeature()");
    }

    /**
     * Handles the verify reply for one request, using the id, callback and params it was built
     * with.
     */
    class VerifyListener extends ResponseCallback<FriendVerifyResponse> {
        private int mRequestID;
        private OnResultCallback mCallback;
        private FeatureProcessParams mParam;

        public VerifyListener(int requestID, OnResultCallback callback, FeatureProcessParams param) {
            mRequestID = requestID;
            mCallback = callback;
            mParam = param;
        }

        /**
         * Handles any verify failure. If the caption already succeeded, its text becomes the
         * result; if the caption already failed, this verify code and message become the error. If
         * the caption has not answered yet, nothing is sent here and FaceCapListener reports
         * later.
         */
        private void onVerifyError(int errcode, String errmsg) {
            mFriendResult = RESULT_FAILD;
            if (mCaptionResult == RESULT_SUCCESS) {
                FeatureResult result = new FeatureResult();
                result.content = mFaceCaptionResult;
                mCallback.onResult(result, mParam);
            } else if (mCaptionResult == RESULT_FAILD) {
                mCallback.onError(errcode, errmsg, mParam);
            }
        }

        @Override
        public void onError(Context context, int errorCode, String msg) {
            if (mRequestID == FaceFeature.this.mRequestID) {
                onVerifyError(errorCode, msg);
            }
        }

        @Override
        public void onSuccess(FriendVerifyResponse data) {
            if (mRequestID == FaceFeature.this.mRequestID) {
                float score = data.score;
                String name = data.username;

                int errnum = data.errnum;
                String errmsg = FaceApiErrorCode.getErrorMsg(errnum);

                boolean bSuccess = false;
                // Example: a score of 55.0 with a username reports that name at once, whatever the
                // caption state. A score of 30.0 goes to onVerifyError with the reply's errnum,
                // whose message is null if that code has no map entry.
                if (score > VERIFY_SCORE_THRESHOLD && name != null) {
                    FeatureResult result = new FeatureResult();
                    result.content = name;
                    mFriendResult = RESULT_SUCCESS;
                    mCallback.onResult(result, mParam);

                    bSuccess = true;
                }

                if (!bSuccess) {
                    onVerifyError(errnum, errmsg);
                }
            }
        }
    }

    /**
     * Handles the caption reply for one request, using the id, callback and params it was built
     * with.
     */
    class FaceCapListener extends ResponseCallback<FaceCaptionResponse> {
        private int mRequestID;
        private OnResultCallback mCallback;
        private FeatureProcessParams mParam;

        public FaceCapListener(int requestID, OnResultCallback callback, FeatureProcessParams param) {
            mRequestID = requestID;
            mCallback = callback;
            mParam = param;
        }

        @Override
        public void onError(Context context, int errorCode, String msg) {
            // A failed caption request reports only if verify has already failed, with its code
            // looked up in FaceApiErrorCode. Otherwise it just records the failure for
            // onVerifyError to see.
            if (mRequestID == FaceFeature.this.mRequestID) {
                mCaptionResult = RESULT_FAILD;
                if (mFriendResult == RESULT_FAILD) {
                    mCallback.onError(errorCode, FaceApiErrorCode.getErrorMsg(errorCode), mParam);
                }
            }
        }

        @Override
        public void onSuccess(FaceCaptionResponse data) {
            if (mRequestID == FaceFeature.this.mRequestID) {
                String descstr = getDescString(data);

                // An empty description, such as a parsed list with no faces, counts as a caption
                // failure.
                if (!TextUtils.isEmpty(descstr)) {
                    mFaceCaptionResult = descstr;
                    mCaptionResult = RESULT_SUCCESS;
                } else {
                    mCaptionResult = RESULT_FAILD;
                }

                // This branch reports only when verification has already failed.
                if (mFriendResult == RESULT_FAILD) {
                    // A failed caption here reports ERROR_TYPE_OTHER with a string resource rather
                    // than the verify code.
                    if (mCaptionResult == RESULT_SUCCESS) {
                        FeatureResult result = new FeatureResult();
                        result.content = mFaceCaptionResult;
                        mCallback.onResult(result, mParam);
                    } else {
                        mCallback.onError(FaceApiErrorCode.ERROR_TYPE_OTHER, DuEyeApplication.getInstance().getString(R.string.str_face_error), mParam);
                    }
                }
            }
        }
    }

    /**
     * Builds the caption text by parsing, with Gson, the jsonRet string nested in the response.
     * Any null link on that path, or an empty face list, gives an empty string.
     */
    final String getDescString(FaceCaptionResponse data) {
        String descstr = "";
        if (data != null && data.result != null && data.result._ret != null && data.result._ret.jsonRet != null) {
            String jsonRet = data.result._ret.jsonRet;
            Gson gson = new Gson();
            FaceCaptionResult result = gson.fromJson(jsonRet, FaceCaptionResult.class);
            if (result != null && result.ret != null && result.ret.size() > 0) {
                // With more than one face a count prefix comes first, so two faces give 发现2张人脸,
                // followed by one clause per face in list order, each ending in a comma.
                if (result.ret.size() > 1) {
                    descstr += "发现" + result.ret.size() + "张人脸,";
                }

                for (FaceInfo info : result.ret) {
                    String expressionStr = "";
                    // Expression text needs a probability above 0.6 and a code of 1 or 2; any
                    // other code adds nothing.
                    if (info.expressionprob > 0.6) {
                        if (info.expression == 1) {
                            expressionStr = "面带微笑";
                        } else if (info.expression == 2) {
                            expressionStr = "大笑";
                        }
                    }

                    String ageStr = "";
                    if (info.age > 0) {
                        // The cast truncates, so an age of 25.7 reads 25; an age of 0 or below
                        // adds no age text.
                        ageStr = (int) info.age + "岁左右的";
                    }

                    String genderStr = "";
                    // Gender 0 is taken as female and any other value as male. Ages of 20 or more,
                    // 3 up to 20, and under 3 pick the three words, so an age of 0 still gives 婴儿.
                    // Example: gender 1, age 2.5, expression 2 at 0.9 gives 一位大笑2岁左右的婴儿,
                    if (info.gender == 0) {
                        // 女
                        if (info.age >= 20) {
                            genderStr = "女士";
                        } else if (info.age >= 3) {
                            genderStr = "女孩";
                        } else {
                            genderStr = "婴儿";
                        }
                    } else {
                        // 男
                        if (info.age >= 20) {
                            genderStr = "男士";
                        } else if (info.age >= 3) {
                            genderStr = "男孩";
                        } else {
                            genderStr = "婴儿";
                        }
                    }
                    // 描述结果示例：一位面带微笑5岁左右的女孩,
                    descstr += "一位" + expressionStr + ageStr + genderStr + ",";
                }
            }
        }
        return descstr;
    }

    private void processImp(byte[] jepg, FeatureProcessParams param, OnResultCallback callback) {
        // The id is raised before the listeners are built, so answers to earlier calls are
        // ignored, and both branches start unanswered again.
        mRequestID++;
        mCaptionResult = RESULT_DEFAULT;
        mFriendResult = RESULT_DEFAULT;

        String userid = param.getUid();
        Log.d(TAG, "process face with userid " + userid);
        // NO_WRAP keeps the Base64 text free of line breaks, and the same string goes to both
        // calls.
        String base64 = Base64.encodeToString(jepg, Base64.NO_WRAP);

        FriendApi friendApi = new FriendApi(DuEyeApplication.getInstance());
        // Both requests start back to back without waiting, and their replies may arrive in either
        // order, which is why each listener checks the other's state.
        friendApi.verifyFriend(userid, base64, new VerifyListener(mRequestID, callback, param));

        friendApi.describeFace(base64, new FaceCapListener(mRequestID, callback, param));
    }

    @Override
    public void process(byte[] jepg, FeatureProcessParams param, OnResultCallback callback) {
        // The base class process runs before the two requests are sent.
        super.process(jepg, param, callback);

        processImp(jepg, param, callback);
    }
}
