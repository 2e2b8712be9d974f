/*
 * Volley POST request that uploads a Base64-encoded image as form parameters and delivers the
 * response body as a string through a ResponseListener. Success reaches the listener with code 0
 * and the body. Any Volley error reaches it with code -1 and empty strings, so the code alone
 * tells the two apart. JpegUploadRequest and BitmapUploadRequest build on this class by encoding
 * image bytes first.
 */
package com.baidu.liteduapp.feature.uploadimage;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.liteduapp.feature.base.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Base64ImageUploadRequest extends Request<String> {
    private static final String URL = "https://shitu.baidu.com/n/image?fr=app";
    private static final String TAG = "Base64ImageUploadRequest";
    protected ResponseListener<String> mListener;
    private Map<String, String> mParams = new HashMap<String, String>();
    private String mBase64Image = null;
    public Base64ImageUploadRequest(String base64Image,
            final ResponseListener<String> listener) {
        // This error listener is created before the fields are set, so it captures the
        // constructor's listener argument rather than mListener.
        super(Request.Method.POST, URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onResponse(-1, "", "");
                }
            }
        });
        mListener = listener;
        mBase64Image = base64Image;
    }

    @Override
    protected void deliverResponse(String response) {
        Log.e(TAG, "deliverResponse : " + response);
        if (mListener != null) {
            mListener.onResponse(0, response, "");
        }
    }

    /**
     * Volley calls this to build the form-encoded POST body. Keys go into the same map on every
     * call, overwriting earlier values, and image is left out when no Base64 string was given.
     */
    @Override
    protected Map<String, String> getParams() {
        mParams.put("fr", "app");
        mParams.put("needRawImageUrl", "true");
        if (mBase64Image != null) {
            mParams.put("image", mBase64Image);
        }
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        Response<String> result = null;
        try {
            Log.d(TAG, HttpHeaderParser.parseCharset(response.headers));
            if (response.data != null) {
                // Decodes the body with the charset from the response headers and attaches cache
                // headers parsed from the same response.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                result = Response.success(jsonString,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                Log.d(TAG, "NetworkResponse is null");
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
