package com.baidu.idl.faceapisdk.request.imageupload;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BitmapUploadRequest extends Request<String> {
    private static final String TAG = "imagerequest";
    private static final String URL = "https://shitu.baidu.com/n/image?fr=app";
    private Map<String, String> mParams = new HashMap<String, String>();
    private Bitmap mBitmap = null;

    protected ResponseListener<String> mListener;    
    public BitmapUploadRequest(Bitmap bmp, ResponseListener<String> listener) {
        super(Method.POST, URL, null);
        mListener = listener;
        mBitmap = bmp;
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (Looper.myLooper() == Looper.getMainLooper()) {  
            Log.e(TAG, "getMainLooper ");
        } else {
            Log.e(TAG, " not getMainLooper");
        }
        mParams.put("fr", "app");
        mParams.put("needRawImageUrl", "true");
        if (mBitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                mBitmap.compress(
                        Bitmap.CompressFormat.JPEG, 85, baos);

                String base64Image = Base64.encodeToString(baos.toByteArray(),
                        Base64.NO_WRAP);
                mParams.put("image", base64Image);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mParams;
    };
    
    @Override
    protected void deliverResponse(String url) {
        Log.e(TAG, "deliverResponse : " + url);
        if (mListener != null) {
            mListener.onResponse(0, url, "");
        }
    }

    /**
     * The Volley error listener is null, so a failed upload reaches the listener here, with -1
     * and no URL.
     */
    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null) {
            mListener.onResponse(-1, null, error.getLocalizedMessage());
        }
    }
    
    /**
     * Subclasses must implement this to parse the raw network response and return an appropriate response type. This
     * method will be called from a worker thread. The response will not be delivered if you return null.
     * @param response Response from the network
     * @return The parsed response, or null in the case of an error
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parseResponse = null;
        try {
            Log.d(TAG, HttpHeaderParser.parseCharset(response.headers));
            if (null != response.data) {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                parseResponse = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                Log.d(TAG, "NetworkResponse is null");
            } 
        } catch (UnsupportedEncodingException e) {
            parseResponse = Response.error(new ParseError(e));
        }
        return parseResponse;
    }


}
