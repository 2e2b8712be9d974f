/*
 * Sends an image to the OCR service through the application's shared request queue and reports the
 * recognized words to a callback. Each getOcrResult overload wraps JPEG bytes or a Bitmap, with an
 * optional region, into request params. It then attaches a listener that logs the reply and
 * enqueues the request. Every reply passes through processResponse, which turns transport or
 * service errors into onOcrError and converts each returned item's width and height box into an
 * android Rect.
 */
package com.baidu.idl.ocrapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.idl.ocrapi.request.ResponseListener;
import com.baidu.idl.ocrapi.request.ocr.BaseOcrRequestParams;
import com.baidu.idl.ocrapi.request.ocr.OcrBitmapRequestParams;
import com.baidu.idl.ocrapi.request.ocr.OcrJepgRequestParams;
import com.baidu.idl.ocrapi.request.ocr.OcrRequest;
import com.baidu.idl.ocrapi.request.ocr.OcrResponse;
import com.baidu.liteduapp.DuEyeApplication;

import java.util.ArrayList;
import java.util.List;

public class OcrManager {

    public final static String DETECT_TYPE_RECONGNIZE = "Recognize";
    public final static String DETECT_TYPE_LOCATERECONGNIZE = "LocateRecognize";
    public final static String DETECT_TYPE_LOCATE = "Locate";
    public final static String DETECT_TYPE_SINGLE_CHAR_RECOGNIZE = "SingleCharRecognize";


    public final static String LANGUAGETYPE_CHN_ENG = "CHN_ENG";
    public final static String LANGUAGETYPE_ENG = "ENG";

    /**
     * Text direction codes are the strings "0" to "3", one per quarter turn as their names state.
     */
    public final static String TEXTS_DIRECTION_0= "0";
    public final static String TEXTS_DIRECTION_90 = "1";
    public final static String TEXTS_DIRECTION_180= "2";
    public final static String TEXTS_DIRECTION_270 = "3";


    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object on every call.
     */
    private static OcrManager sInstance = new OcrManager();
    /**
     * Static and public, so init on the singleton changes the value seen across the process; it
     * keeps the placeholder until init runs.
     */
    public static String sAppid = "YOUR_APP_ID";

    public static OcrManager getInstance() {
        return sInstance;
    }

    private OcrManager() {
    }

    public void init(String appid) {
        sAppid = appid;
    }

    public interface OnOcrResultCallback {
        void onOcrResult(List<OCRResult> result);
        void onOcrError(int error,String  errMsg);
    }

    /**
     * A per-word variant that also carries a score; processResponse reports only through
     * OnOcrResultCallback.
     */
    public interface OnOcrResultCallback2 {
        void onOcrResult(Rect rect, String word,double score);

    }

    public void getOcrResult(Context ctx, byte[] imageData, final OnOcrResultCallback callback) {
        // When no rect is supplied, a null region with -1 width and height is passed.
        BaseOcrRequestParams params = new OcrJepgRequestParams(imageData, null, -1, -1);
        OcrRequest request = new OcrRequest(params, new ResponseListener<OcrResponse>() {
            @Override
            public void onResponse(int code, OcrResponse response, String error) {
                Log.e("TTT","code : " + code + ",error: " + error + ", response : " + response);
                processResponse(code, response, error, callback);
            }
        });
        // Only enqueues the request; the callback runs when the listener's onResponse is invoked
        // with the reply.
        DuEyeApplication.getRequestQueue().add(request);
    }

    public void getOcrResult(Context ctx, byte[] imageData,Rect rect,int   imgWidth, int imgHeight,final OnOcrResultCallback callback) {
        // rect, imgWidth and imgHeight are passed unchanged into the JPEG params.
        BaseOcrRequestParams params = new OcrJepgRequestParams(imageData, rect, imgWidth, imgHeight);
        OcrRequest request = new OcrRequest(params, new ResponseListener<OcrResponse>() {
            @Override
            public void onResponse(int code, OcrResponse response, String error) {
                Log.e("TTT","code : " + code + ",error: " + error + ", response : " + response);
                processResponse(code, response, error, callback);
            }
        });
        DuEyeApplication.getRequestQueue().add(request);
    }

    public void getOcrResult(Context ctx, Bitmap imageData, final OnOcrResultCallback callback) {
        // The Bitmap overloads take no width or height, unlike the JPEG ones.
        BaseOcrRequestParams params = new OcrBitmapRequestParams(imageData, null);
        OcrRequest request = new OcrRequest(params, new ResponseListener<OcrResponse>() {
            @Override
            public void onResponse(int code, OcrResponse response, String error) {
                Log.e("TTT","code : " + code + ",error: " + error + ", response : " + response);
                processResponse(code, response, error, callback);
            }
        });
        DuEyeApplication.getRequestQueue().add(request);
    }
    public void getOcrResult(Context ctx, Bitmap imageData,Rect rect,final OnOcrResultCallback callback) {
        BaseOcrRequestParams params = new OcrBitmapRequestParams(imageData, rect);
        OcrRequest request = new OcrRequest(params, new ResponseListener<OcrResponse>() {
            @Override
            public void onResponse(int code, OcrResponse response, String error) {
                Log.e("TTT","code : " + code + ",error: " + error + ", response : " + response);
                processResponse(code, response, error, callback);
            }
        });
        DuEyeApplication.getRequestQueue().add(request);
    }


    /**
     * Nothing is reported when callback is null. A nonzero code goes to onOcrError with the
     * listener's error text. A null response or an empty ret list is reported as onOcrResult(null)
     * rather than an empty list, so callers must check for null.
     */
    private void processResponse(int code, OcrResponse response, String error, OnOcrResultCallback callback) {

        if(callback!=null){
            if(code!=0) {
                callback.onOcrError(code, error);
            }else{
                if(response != null){
                    // errno is the service's own status and is checked only after the transport
                    // code was 0; a nonzero errno goes to onOcrError together with errmas.
                    if(response.errno==0){
                        ArrayList<OCRResult>  results=null;
                        if(response.ret!=null&&response.ret.size()>0){
                            results =new ArrayList<OCRResult>();
                            for(OcrResponse.OcrInternalResult item:response.ret){
                                OCRResult result=new OCRResult();
                                result.word=item.word;
                                // The service gives left, top, width and height, while Rect needs
                                // right and bottom, so left 10, top 20, width 100, height 30
                                // becomes Rect(10, 20, 110, 50).
                                result.rect=new Rect(item.rect.left,item.rect.top,item.rect.left+item.rect.width,item.rect.top+item.rect.height);
                                results.add(result);
                            }

                        }
                        callback.onOcrResult(results);
                    }else{
                        callback.onOcrError(response.errno,response.errmas);
                    }
                }else{
                    callback.onOcrResult(null);
                }

            }
        }

    }


}
