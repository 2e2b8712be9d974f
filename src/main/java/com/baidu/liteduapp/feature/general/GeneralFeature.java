/*
 * Starts one background HandlerThread when the class loads and shares it with every instance. Each
 * image becomes a recognition request run by MyGeneralRequestHelper on that thread's looper. Each
 * process call first runs the base-class step, then cancels the request left from the previous
 * call, so only the newest request reports to its callback.
 */
package com.baidu.liteduapp.feature.general;

import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureBase;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;

public class GeneralFeature extends FeatureBase {
    public static final String TAG = GeneralFeature.class.getSimpleName();

    private MyGeneralRequestHelper mCurrentGeneralReq;
    /**
     * Static, so every instance posts its polling messages to the same looper.
     */
    private static HandlerThread mThread;
    private static final String THREAD_NAME = "general_thread";
    static {
        Log.d(TAG, "Init general thread!");
        mThread = new HandlerThread(THREAD_NAME);
        mThread.start();
    }

    public GeneralFeature(){
        Log.d(TAG, "GeneralFeature new instant");

    }

    @Override
    public void cancel() {
        super.cancel();
        Log.d(TAG, "cancel");
        if(mCurrentGeneralReq!=null){
            mCurrentGeneralReq.cancel();
        }
    }

    @Override
    public void process(byte[] imagedata, FeatureProcessParams params, OnResultCallback callback) {
        super.process(imagedata, params, callback);
        processImpl(imagedata, params, callback);
    }

    public void processImpl(byte[] imagedata, FeatureProcessParams params, OnResultCallback callback){
        if(mCurrentGeneralReq!=null){
            mCurrentGeneralReq.cancel();
        }

        // NO_WRAP keeps the Base64 text on one line with no inserted newlines.
        String base64Jpeg = Base64.encodeToString(imagedata, Base64.NO_WRAP);
        String imageUrl = params.getImageurl();
        // Replacing the field drops the only reference held here to the cancelled helper.
        mCurrentGeneralReq = new MyGeneralRequestHelper(DuEyeApplication.getInstance(),base64Jpeg, imageUrl,params,callback,mThread);
        mCurrentGeneralReq.start();

    }


}
