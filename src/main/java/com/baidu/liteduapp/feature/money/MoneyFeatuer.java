/*
 * Recognizes a banknote value in an image. process hands the compressed image to processImpl,
 * which Base64-encodes it without line breaks and sends it through RecognizeApi.identifyMoney. A
 * MyResponseListener carries the result callback and params and turns the server's result string
 * into content, or reports a generic recognition error through the same callback. Cancellation is
 * read from the feature when a response arrives, so a canceled feature delivers nothing.
 */
package com.baidu.liteduapp.feature.money;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureBase;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.api.RecognizeApi;
import com.baidu.liteduapp.http.beans.recognize.MoneyResponse;
import com.baidu.liteduapp.http.core.ResponseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyFeatuer extends FeatureBase {
    private static final String TAG = "MoneyFeatuer";
    private int mRequestID = 0;

    /**
     * Removes every non-digit character and appends the str_rmb_yuan string, so "RMB 20" gives
     * "20" followed by that suffix. A string with no digits yields only the suffix, which is why
     * the listener calls isContainNum first.
     */
    public String getNumString(String str) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        String sNum = m.replaceAll("").trim();
        return sNum + DuEyeApplication.getInstance().getString(R.string.str_rmb_yuan);

    }

    /**
     * True when at least one ASCII digit appears anywhere in the string.
     */
    public boolean isContainNum(String str) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    @Override
    public void process(byte[] compressedImage, FeatureProcessParams params,
            OnResultCallback callback) {
        super.process(compressedImage, params, callback);
        processImpl(compressedImage, params, callback);
    }

    public void processImpl(byte[] compressedImage, FeatureProcessParams params,
            OnResultCallback callback) {
        mRequestID++;
        String base64Image = Base64.encodeToString(compressedImage, Base64.NO_WRAP);
        RecognizeApi api = new RecognizeApi(DuEyeApplication.getInstance());
        api.identifyMoney(base64Image, new MyResponseListener(this, mRequestID, callback, params));
    }

    static class MyResponseListener extends ResponseCallback<MoneyResponse> {
        final MoneyFeatuer feature;
        protected int mRequestID;
        protected OnResultCallback mResultCallback;
        protected FeatureProcessParams mParams;

        public MyResponseListener(MoneyFeatuer feature, int requestID,
                OnResultCallback callback, FeatureProcessParams params) {
            this.feature = feature;
            mRequestID = requestID;
            mResultCallback = callback;
            mParams = params;
        }

        @Override
        public void onSuccess(MoneyResponse response) {
            Log.i(TAG, " onResponse, error number : " + response.getErrnum());
            if (this.feature.isCanceled()) {
                return;
            }
            // Only an errnum of exactly "0" counts as success; any other value goes to the generic
            // error.
            if (response.getErrnum().equals("0")) {
                FeatureResult result = new FeatureResult();
                String rawRet = response.result;
                // The order of checks matters. "NotFound" is an error. A result containing "half"
                // maps to str_rmb_wumao before digits are looked at. A result with digits is then
                // reduced to its number, and anything else is an error.
                if (rawRet.equals("NotFound")) {
                    doOnError();
                } else if (rawRet.contains("half")) {
                    result.content = DuEyeApplication.getInstance().getString(R.string.str_rmb_wumao);
                    Log.i(TAG, "result :  " + result.content);
                    mResultCallback.onResult(result, mParams);
                    Log.i(TAG, response.toString());
                } else if (this.feature.isContainNum(rawRet)) {
                    result.content = this.feature.getNumString(rawRet);
                    Log.i(TAG, "result :  " + result.content);
                    mResultCallback.onResult(result, mParams);
                    Log.i(TAG, response.toString());
                } else {
                    doOnError();
                }
            } else {
                Log.i(TAG, "error with error number " + response.toString());
                doOnError();
            }
        }



        @Override
        public void onError(Context context, int errorCode, String errorString) {
            // A canceled feature swallows network errors too, so the callback gets neither a
            // result nor an error.
            if (this.feature.isCanceled()) {
                return;
            }
            doOnError();
        }

        /**
         * Every failure shares code -1 and the str_error_reg message, whatever the server or
         * network reported.
         */
        private void doOnError() {
            mResultCallback.onError(-1, DuEyeApplication.getInstance().getString(R.string.str_error_reg),
                    mParams);
        }

    }

}
