package com.baidu.liteduapp.util;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The translate request: a JSON object request whose answer is a JSON object.
 */
public class TranslateRequest extends JsonObjectRequest {

    public TranslateRequest(int method, String url, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
