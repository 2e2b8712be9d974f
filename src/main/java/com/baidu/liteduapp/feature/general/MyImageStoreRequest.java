/*
 * Volley POST that uploads an image as form fields and hands the raw reply body, decoded as a
 * string, to a listener. parseNetworkResponse builds the string from the network bytes, and
 * deliverResponse forwards it only when it is non-null.
 */
package com.baidu.liteduapp.feature.general;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MyImageStoreRequest extends Request<String>{

    private static final String URL = "http://image-search.example/n/image?fr=app";
    private static final String TAG = "imagerequest";

    private Map<String, String> mParams;
    private Response.Listener<String> mListener;
    public MyImageStoreRequest(String image,Response.Listener<String> callback, Response.ErrorListener listener){
        super(Method.POST, URL, listener);
        mListener = callback;
        mParams= new HashMap<>();
        mParams.put("fr","app");
        mParams.put("image", image);
        // getParams returns all three form fields, which are sent as the POST body.
        mParams.put("needRawImageUrl", "true");
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        Response<String> result = null;
        try {
            Log.d(TAG, HttpHeaderParser.parseCharset(response.headers));

            if(response.data!=null){
                // The charset comes from the Content-Type header; Volley's parser falls back to
                // ISO-8859-1 when the header names none.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                // With no body, result stays null and no string is produced.
                Log.d(TAG,"NetworkResponse is null");
            }

        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a ParseError instead of a delivered string.
            return Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        Log.d(GeneralFeature.TAG, "deliverResponse " + response);
        // A null string is dropped, so the listener only receives non-null bodies.
        if(response!=null){
            mListener.onResponse(response);
        }

    }
}
