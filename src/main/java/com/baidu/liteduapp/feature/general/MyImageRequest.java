package com.baidu.liteduapp.feature.general;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MyImageRequest extends Request<String> {

    public static boolean sIsForChinese = false;
    private static String CAPTION_URL_CHN = "http://203.0.113.10:8081/imagecaption.php";
    private static String CAPTION_URL_ENG = "http://10.73.232.35:8594/search/api";
    public static final String SUC_WORD = "ok";
    private Map<String, String> mParams;
    private MyImageRequest.MyResponse mResponseListener;
    private int mRequestID;
    private static Gson sGson = null;

    public interface MyResponse{
        public void onResponse(boolean success,int requestID,String response);
    }

    public MyImageRequest(int method, String content,int requestID, Response.ErrorListener errorListener, MyImageRequest.MyResponse listener) {
        super(Method.POST, sIsForChinese?CAPTION_URL_CHN:CAPTION_URL_ENG, errorListener);
        mParams = new HashMap<>();

        if(content!=null){
            mParams.put("content", content);
        }

        mRequestID = requestID;
        mResponseListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Subclasses must implement this to parse the raw network response
     * and return an appropriate response type. This method will be
     * called from a worker thread.  The response will not be delivered
     * if you return null.
     *
     * @param response Response from the network
     * @return The parsed response, or null in the case of an error
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        Response<String> result = null;
        try {
            Log.d(GeneralFeature.TAG, HttpHeaderParser.parseCharset(response.headers));

            if(response.data!=null){
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                Log.d(GeneralFeature.TAG,"NetworkResponse is null");
                mResponseListener.onResponse(false,mRequestID,null);
            }

        } catch (UnsupportedEncodingException e) {
            mResponseListener.onResponse(false,mRequestID,null);
            return Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Subclasses must implement this to perform delivery of the parsed
     * response to their listeners.  The given response is guaranteed to
     * be non-null; responses that fail to parse are not delivered.
     *
     * @param response The parsed response returned by
     *                 {@link #parseNetworkResponse(com.android.volley.NetworkResponse)}
     */
    @Override
    protected void deliverResponse(String response) {

        Log.d(GeneralFeature.TAG, "deliverResponse " + response);
        MyImageResponse imgres = null;
        if(response!=null){
            try {
                imgres = getGson().fromJson(response, MyImageResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Log.d(GeneralFeature.TAG, e.toString());
            }
        }else{
            Response.error(new VolleyError("response is null"));
        }

        Log.d(GeneralFeature.TAG, "imagecap res " + (imgres != null ? imgres.getAnswer() : null));
        if(imgres!=null&&SUC_WORD.equals(imgres.status)&&imgres.getScore()>-3){
            mResponseListener.onResponse(true,mRequestID,imgres.getAnswer());
        }else{
            mResponseListener.onResponse(false,mRequestID,imgres != null ? imgres.getAnswer() : null);
        }
    }
    public static Gson getGson(){
        if(sGson ==null){
            return sGson = new Gson();
        }

        return sGson;
    }

}
