/*
 * Sends OCR parameters to the configured OCR address as a URL-encoded form POST and parses the
 * reply into an OcrResponse through RequestBase. The parameter object rebuilds the fields each
 * time getParams or getBody is called.
 */
package com.baidu.idl.ocrapi.request.ocr;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.baidu.idl.ocrapi.request.RequestBase;
import com.baidu.idl.ocrapi.request.ResponseListener;
import com.baidu.liteduapp.URLConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class OcrRequest extends RequestBase<BaseOcrRequestParams, OcrResponse> {
    private BaseOcrRequestParams mRequstParams;

    public OcrRequest(BaseOcrRequestParams params, ResponseListener<OcrResponse> listener) {
        super(URLConfig.OCR_URL, null, OcrResponse.class, listener); // 引用 RequestBase的构造方法
        mRequstParams = params;
        // A ten-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
        // ten seconds: at most two attempts.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
    }

    @Override
    protected Map<String, String> getParams() {
        // With no parameter object it falls back to the base class map, which is null unless set.
        return mRequstParams != null ? mRequstParams.getParamsMap() : super.getParams();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {


        // Calling getParamsMap again builds a new queryid. Values are URL-encoded as UTF-8 and
        // pairs joined in Hashtable order, e.g. "a=1&b=2%2B3".
        Map<String, String> maps = mRequstParams.getParamsMap();
        StringBuilder builder = new StringBuilder();
        try {
            for (String key : maps.keySet()) {
                builder.append(key).append("=").append(URLEncoder.encode(maps.get(key), "UTF-8")).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
        // Drops the trailing '&'. The map always holds the common keys, so there is one to drop.
        builder.deleteCharAt(builder.length() - 1);


        // Keys are ASCII and values are URL-encoded, so the platform default charset yields the
        // same bytes as UTF-8.
        return builder.toString().getBytes();
    }


}
