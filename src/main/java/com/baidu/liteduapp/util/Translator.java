/*
 * Sends a text translation request over HTTP GET and reports the result through a
 * TranslateCallback. translate builds the URL from the from and to codes and the URL-encoded
 * query, wires a TranslateResponseListener for success and a VolleyErrorAdapter for failures, and
 * adds a TranslateRequest to the application's shared Volley queue. The call returns at once, and
 * the callback fires later.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

import com.android.volley.Request;
import com.baidu.android.common.logging.Log;
import com.baidu.liteduapp.DuEyeApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Translator {

    static final String TAG = Translator.class.getSimpleName();

    public static void translate(Context context, String query, TranslateCallback callback) {
        // Defaults to translating from "zh" to "en".
        translate(context, query, "zh", "en", callback);
    }

    public static void translate(Context context, String query,
                                 String from, String to,
                                 TranslateCallback callback) {
        String url = "http://apis.baidu.com/apistore/tranlateservice/translate?";
        String format = "from=%s&to=%s";
        String param = String.format(format, from, to);
        String enc = query;

        try {
            // Encoding turns spaces into "+" and non-ASCII characters into UTF-8 percent escapes,
            // so "a b" becomes "a+b". If encoding fails, the raw query is kept. The from and to
            // values are inserted without encoding.
            enc = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url = url + param + "&query=" + enc;
        Log.d(TAG, "url : " + url);

        TranslateResponseListener translateResponseListener = new TranslateResponseListener(callback);
        VolleyErrorAdapter errorListener = new VolleyErrorAdapter(callback);

        TranslateRequest request = new TranslateRequest(Request.Method.GET, url, null, translateResponseListener, errorListener);
        DuEyeApplication.getInstance().addToRequestQueue(request);
    }

}
