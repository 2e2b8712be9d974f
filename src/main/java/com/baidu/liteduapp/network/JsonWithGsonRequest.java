/*
 * Volley request that sends a Gson-encoded K object as its JSON body and parses the reply bytes as
 * UTF-8 JSON into an instance of the V class given at construction. On success the decoded object
 * and the cache headers parsed from the response go to the listener. An unsupported encoding or
 * malformed JSON becomes a ParseError for the error listener.
 */
package com.baidu.liteduapp.network;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonWithGsonRequest<K, V> extends JsonRequest<V> {

    private static final String HEADER_KEY = "Expect";
    private Class<V> mClass;

    private static final String TAG = JsonWithGsonRequest.class.getSimpleName();

    private static Map<String, String> sHeaders;

    public JsonWithGsonRequest(int method, String url, K requestObject, Response.Listener<V> listener,
            Response.ErrorListener errorListener, Class<V> aClass) {
        // The body is encoded once here, so later changes to requestObject are not sent.
        super(method, url, JsonUtil.encode(requestObject), listener, errorListener);

        mClass = aClass;
    }

    @Override
    protected Response<V> parseNetworkResponse(NetworkResponse response) {
        Response<V> result;
        try {
            String jsonString = new String(response.data, "utf8");
            Log.d(TAG, jsonString);
            // Malformed JSON throws JsonSyntaxException, which the catch below turns into a
            // ParseError.
            V resobj = JsonUtil.decode(jsonString, mClass);
            result = Response.success(resobj, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
