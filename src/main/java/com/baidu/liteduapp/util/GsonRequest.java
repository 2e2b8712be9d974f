/*
 * Volley request whose body is the K object serialized with Gson. The response bytes are decoded
 * as UTF-8 and parsed by Gson into an instance of the class given to the constructor. Parse
 * failures become a ParseError for the error listener, and a success carries cache headers parsed
 * from the response.
 */
package com.baidu.liteduapp.util;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonRequest<K, V> extends JsonRequest<V> {

    /**
     * Needed at runtime because V is erased; fromJson uses it to choose the target type.
     */
    private Class<V> clazz;

    private static final String TAG = GsonRequest.class.getSimpleName();

    public GsonRequest(int method, String url, K body,
                       Response.Listener<V> listener,
                       Response.ErrorListener errorListener, Class<V> tClass) {
        super(method, url, JsonUtil.toJson(body), listener, errorListener);
        this.clazz = tClass;
    }

    @Override
    protected Response<V> parseNetworkResponse(NetworkResponse response) {
        Response<V> ret;

        try {
			// The full body is logged before parsing; a decoding failure or malformed JSON ends in
			// a ParseError.
			String json = new String(response.data, "utf8");
			Log.d(TAG, json);
            V result = JsonUtil.fromJson(json, clazz);
            ret = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ret = Response.error(new ParseError(e));
        }

        return ret;
    }

}
