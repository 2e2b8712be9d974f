/*
 * Runs one recognition attempt for an image and reports through OnResultCallback. start sends the
 * image URL to the recognition API; a non-empty list of guessed words becomes the result,
 * otherwise the first similar picture's URL is tried once before an error is reported. A caption
 * path sits behind TEST_CAPTION_API. A polling path posts MSG_LOOP_REQUEST messages to MyHandler,
 * which sends repeated POSTs until a reply with the current id and errcode 0 arrives or the retry
 * limit is hit. The isCanceled flag, set by cancel, is checked by every listener so that late
 * replies are dropped.
 */
package com.baidu.liteduapp.feature.general;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.api.RecognizeApi;
import com.baidu.liteduapp.http.beans.recognize.GeneralRecognizeResponse;
import com.baidu.liteduapp.http.beans.recognize.stu.AllData;
import com.baidu.liteduapp.http.beans.recognize.stu.SimilarData;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.baidu.liteduapp.service.TtsManager;
import com.baidu.liteduapp.util.GsonRequest;
import com.baidu.liteduapp.util.StatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyGeneralRequestHelper {
    static final String TAG = MyGeneralRequestHelper.class.getSimpleName();
    /**
     * Words dropped from guess results; filled once in the static block and matched by exact
     * equality through List.contains.
     */
    private static List<String> invalidWordList = new ArrayList<>();


    /**
     * Message code for one poll; msg.obj carries the boxed Long request id.
     */
    private static final int MSG_LOOP_REQUEST = 100;
    private static final boolean TEST_CAPTION_API = false;

    private static final String HUMAN_LOOP_URL = "http://203.0.113.10:8081/querytag";
    /**
     * The handler keeps sending while mRetryTimes <= 15, so one run makes up to 16 POSTs before
     * the error callback.
     */
    private static final int MAX_RETRY_TIME = 15;

    private Context mContext;
    private String mBase64Jpeg;
    private String mImageUrl;
    OnResultCallback mResultCallback;
    FeatureProcessParams mParams;

    /**
     * Set by cancel and never cleared, so a helper cannot be restarted after it is cancelled.
     */
    boolean isCanceled = false;

    MyHandler mHandler;
    /**
     * Id of the latest poll; replies or errors carrying any other id are ignored.
     */
    long mHumanRequestId;

    String mCaptionResult = null;

    static {
        Log.d(TAG, "init invalid word list");
        invalidWordList.add("包装盒");
        invalidWordList.add("瓶子");
        invalidWordList.add("易拉罐");
        invalidWordList.add("条形码");

        invalidWordList.add("北京爱情故事");
        invalidWordList.add("大润谷曲奇");
        invalidWordList.add("规划");
        invalidWordList.add("手机截屏");
        invalidWordList.add("苏联红犬");
        invalidWordList.add("乔纳金");
        invalidWordList.add("产品线");
        invalidWordList.add("诞生记");
        invalidWordList.add("深冻冰箱");
        invalidWordList.add("果肉果冻");
        invalidWordList.add("酒版");
        invalidWordList.add("采水器水瓶");
        invalidWordList.add("激情图片");
        invalidWordList.add("水泥自流平");
        invalidWordList.add("自流平");
    }

    public MyGeneralRequestHelper(Context context, String base64Jpeg, String imageUrl, final FeatureProcessParams params, OnResultCallback resultCallback, HandlerThread thread){
        mContext = context;
        mBase64Jpeg = base64Jpeg;
        mImageUrl = imageUrl;
        mParams = params;
        mResultCallback = resultCallback;
        // The handler runs on the given thread's looper, so handleMessage and its retry counter
        // live on that thread.
        mHandler = new MyHandler(thread.getLooper());
    }

    Listener<MyLoopHummanResponse> mLoopHummanResponseListener = new Listener<MyLoopHummanResponse>() {
        @Override
        public void onResponse(MyLoopHummanResponse response) {
            if (isCanceled)
                return;

            // Stale replies for an earlier id are dropped so an old poll cannot report for a newer
            // one.
            if (mHumanRequestId == response.id){
                if(response.errcode == 0){
                    // Reset so a later polling run starts with the full retry budget.
                    mHandler.setRetryTime(0);
                    String content = "";
                    try {
                        // If decoding throws, content stays "" and an empty result is still
                        // delivered.
                        content = URLDecoder.decode(response.result,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    FeatureResult result = new FeatureResult();
                    result.content = content;
                    mParams.setRecogSource("zhongce");
                    mResultCallback.onResult(result,mParams);

                }else{
                    // Not ready yet: the same id is scheduled again after 1000 ms, and MyHandler
                    // counts this toward MAX_RETRY_TIME.
                    Message msg = mHandler.obtainMessage(MSG_LOOP_REQUEST);
                    msg.obj = response.id;

                    mHandler.sendMessageDelayed(msg, 1000);
                }
            }
        }
    };

    /**
     * Caption reply handler; success reflects MyImageRequest's status and score check.
     */
    private MyImageRequest.MyResponse mImageCapResponseListener = new MyImageRequest.MyResponse() {

        @Override
        public void onResponse(boolean success,int requestId,String response) {
            Log.d(TAG, "mImageCap onResponse " + response);

            if(isCanceled)
                return;

            String result;
            // Spaces are stripped only for Chinese captions, so "a b c" becomes "abc"; a null
            // response passes through unchanged.
            if(MyImageRequest.sIsForChinese && response!=null){
                result = response.replace(" ","");
            }else{
                result = response;
            }

            // The caption is only stored here; this listener reports nothing to mResultCallback.
            mCaptionResult = result;

            if(success){
                StatUtil.onEvent(DuEyeApplication.getInstance(), "event_caption_result", "success");
            }else{
                StatUtil.onEvent(DuEyeApplication.getInstance(), "event_caption_result", "failed");
            }
        }
    };

    private ErrorListener mImageCapErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.w(TAG, "mImageCap error " + error);

            if(isCanceled)
                return;

            StatUtil.onEvent(DuEyeApplication.getInstance(),"event_caption_result","error");
        }
    };

    /**
     * Shared failure path: it reports code -1 with the str_error_reg string.
     */
    final void commonOnError(){
        mResultCallback.onError(-1, DuEyeApplication.getInstance().getString(R.string.str_error_reg), mParams);
    }

    /**
     * Joins every non-empty guess word not in invalidWordList, each followed by ", ". Example:
     * ["cat", "", "dog"] gives "cat, dog, ", and because two words passed, str_maybe is prepended.
     * ["cat"] alone gives "cat, " with no prefix. Returns "" when the info or its list is missing,
     * or when every word is filtered out.
     */
    final String getGuessWordResult(AllData.AllDataInfo shituInfo){
        StringBuilder sb = new StringBuilder();
        if(shituInfo!=null&&shituInfo.guessWords!=null){
            List<String> guessword = shituInfo.guessWords;
            int validWordCount = 0;
            for(int i = 0; i<guessword.size();i++){
                if(!TextUtils.isEmpty(guessword.get(i))&&!invalidWordList.contains(guessword.get(i))){
                    sb.append(guessword.get(i));
                    sb.append(", ");
                    ++validWordCount;
                }
            }

            if(validWordCount>1){
                sb.insert(0, DuEyeApplication.getInstance().getString(R.string.str_maybe));
            }
        }

        return sb.toString();
    }

    /**
     * Returns the objURL of the first similar picture, or "" when there is no info, no similar
     * data or an empty list; objURL itself may still be null.
     */
    final String getFirstSimilarPicUrl(AllData.AllDataInfo shituInfo){
        String url = "";
        if(shituInfo!=null&&shituInfo.similar!=null){
            SimilarData sim = shituInfo.similar;
            if(sim.data!=null && sim.data.size()>0){
                url = sim.data.get(0).objURL;
            }
        }

        return url;
    }


    /**
     * Parses the id to a long; a non-numeric id throws NumberFormatException and goes to
     * commonOnError. Any pending poll is removed and the retry count zeroed before the first poll
     * is sent 500 ms later.
     */
    private void sendLoopHumanRequest(String id) {
        try {
            long requestId = Long.valueOf(id);
            mHandler.removeMessages(MSG_LOOP_REQUEST);
            Message message = mHandler.obtainMessage(MSG_LOOP_REQUEST);
            // Set before sending so the response and error listeners accept replies for this id.
            mHumanRequestId = requestId;
            message.obj = requestId;
            mHandler.setRetryTime(0);
            mHandler.sendMessageDelayed(message, 500);
        } catch (Exception e) {
            e.printStackTrace();
            commonOnError();
        }

    }

    private void startCapRequest() {
        // The method argument is not used by MyImageRequest, which always POSTs.
        MyImageRequest request = new MyImageRequest(Request.Method.DEPRECATED_GET_OR_POST, mBase64Jpeg, 0, mImageCapErrorListener, mImageCapResponseListener);
        // 20 s timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * Chains at most two lookups. The first uses the caller's URL. If it yields no guess words,
     * the first similar picture's URL is looked up with firstRequest false, and a second empty
     * result ends in commonOnError.
     */
    final void startStuRequest(String imgUrl,final boolean firstRequest){
        RecognizeApi api = new RecognizeApi(mContext);
        api.identifyImage(imgUrl, new ResponseCallback<GeneralRecognizeResponse>() {
            // Copies the final parameter into the anonymous callback so each lookup keeps its own
            // flag.
            boolean mFirstRequest = firstRequest;
            @Override
            public void onSuccess(GeneralRecognizeResponse response) {
                if(isCanceled)
                    return;

                AllData.AllDataInfo shituInfo = response.shitu;

                String guessWord = getGuessWordResult(shituInfo);
                if(TextUtils.isEmpty(guessWord)){

                    if(mFirstRequest){
                        // Success and failure stats are counted only for the first lookup, so the
                        // fallback does not count twice.
                        StatUtil.onEvent(DuEyeApplication.getInstance(),"event_shitu_result","failed");
                    }

                    // Spoken on every empty result, before the choice between fallback and error.
                    TtsManager.getInstance().speak(DuEyeApplication.getInstance().getString(R.string.str_recognizing), TtsManager.nextSequence());
                    String firstSimiUrl = getFirstSimilarPicUrl(shituInfo);
                    if(!mFirstRequest || TextUtils.isEmpty(firstSimiUrl)){
                        commonOnError();
                    }else{
                        //use first result of similar pictures
                        startStuRequest(firstSimiUrl,false);
                    }

                }else{
                    if(mFirstRequest){
                        StatUtil.onEvent(DuEyeApplication.getInstance(), "event_shitu_result", "success");
                    }
                    FeatureResult result = new FeatureResult();
                    result.content = guessWord;

                    // The recog source records whether the words came from the first lookup or
                    // from the similar-picture fallback.
                    if(mFirstRequest){
                        mParams.setRecogSource("shitu");
                    }else{
                        mParams.setRecogSource("use_similar");
                    }

                    mResultCallback.onResult(result,mParams);
                }
            }

            @Override
            public void onError(Context context, int code, String message) {
                if(isCanceled)
                    return;

                // Network errors skip the fallback and pass the API's code and message straight
                // through.
                mResultCallback.onError(code, message, mParams);
            }
        });
    }

    /**
     * Pending polls are removed from the handler; replies already in flight still arrive, but
     * their listeners return early on isCanceled.
     */
    public void cancel(){
        isCanceled = true;
        mHandler.removeMessages(MSG_LOOP_REQUEST);
    }

    public void start(){
        // Static flag shared with MyImageRequest; there it picks the caption URL, and here it
        // turns on space stripping in the caption listener.
        MyImageRequest.sIsForChinese = true;
        if(TEST_CAPTION_API) {
            startCapRequest();
        }else{
            startStuRequest(mImageUrl,true);
        }
    }

    /**
     * Error listener for one poll; it remembers the id it was created with.
     */
    class MyLoopHummanErrListener implements ErrorListener {
        private long mId;

        public MyLoopHummanErrListener(long id) {
            mId = id;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            if(isCanceled)
                return;

            // A failure of an older poll must not reschedule after a newer id has taken over.
            if(mHumanRequestId!=mId)
                return;

            Message message = mHandler.obtainMessage(MSG_LOOP_REQUEST);
            message.obj = mId;
            // A failed poll is retried after 1000 ms and counted like a not-ready reply.
            mHandler.sendMessageDelayed(message, 1000);
        }
    }
    class MyHandler extends Handler {
        /**
         * Polls sent since the last reset; setRetryTime zeroes it from the listeners, and
         * handleMessage raises it on the handler thread.
         */
        private int mRetryTimes = 0;
        public MyHandler(Looper looper) {
            super(looper);
        }

        public void setRetryTime(int times){
            mRetryTimes = times;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOOP_REQUEST: {
                    // Example: after sendLoopHumanRequest resets the count, messages 1 to 16 each
                    // send a POST and raise the count to 16. The 17th message finds 16 > 15,
                    // resets the count to 0 and reports the error.
                    if ((mRetryTimes<=MAX_RETRY_TIME)&&!isCanceled) {
                        Log.d(TAG, "send loop request " + msg.obj);
                        MyLoopHumanRequest loopRequest = new MyLoopHumanRequest((Long) msg.obj);
                        GsonRequest loopHummanReq = new GsonRequest(Request.Method.POST, HUMAN_LOOP_URL, loopRequest, mLoopHummanResponseListener, new MyLoopHummanErrListener((Long) msg.obj), MyLoopHummanResponse.class);
                        loopHummanReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
                        DuEyeApplication.getRequestQueue().add(loopHummanReq);
                        ++mRetryTimes;
                    }else{
                        // Reset even when cancelled, so the counter is clean for any later run.
                        mRetryTimes = 0;
                        if(!isCanceled){
                            Log.d(TAG,"over retry times");
                            commonOnError();
                        }

                        Log.d(TAG, "loop request out of times " + msg.obj);
                    }
                    break;
                }
            }
        }

    }
}
