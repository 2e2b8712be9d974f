/*
 * Sends text to a web translation endpoint as an asynchronous GET on the application's shared
 * request queue, and reports the first translated segment to a listener. The three helpers only
 * fix the language pair passed to translate. translate URL-encodes the text, builds the query and
 * enqueues a JSON request. On success, onSuccess receives the dst of the first trans_result entry;
 * a network or HTTP failure calls onError. A response without that entry, or one that throws a
 * JSON error, calls neither, so a request can end without any callback.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.liteduapp.DuEyeApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateUtils {


    public interface TranslateListener {
        void onSuccess(String result);

        void onError();
    }

    private static final String TAG = TranslateUtils.class.getSimpleName();
    private static final boolean DEBUG_PRINT = false;

    private static final String API_KEY = "YOUR_TRANSLATE_API_KEY";

    public static void autoTranslate(final Context context, String text, final TranslateListener listener) {
        translate(context, text, "auto", "auto", listener);
    }

    public static void ch2en(Context context, String text, final TranslateListener listener) {
        translate(context, text, "zh", "en", listener);
    }

    public static void en2ch(Context context, String text, final TranslateListener listener) {
        translate(context, text, "en", "zh", listener);
    }


    public static void translate(Context context, String text, String from, String to, final TranslateListener listener) {
        // Example: from zh and to en give from=zh&to=en, which is appended to the URL without
        // encoding.
        String fromTo = String.format("from=%s&to=%s", from, to);

        String encodedText = text;
        try {
            // Encoding keeps spaces and non-ASCII text from breaking the q parameter; for example,
            // a b becomes a+b. If encoding fails, the raw text is sent.
            encodedText = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://openapi.baidu.com/public/2.0/bmt/translate?client_id=" +
                API_KEY + "&" + fromTo + "&q=" + encodedText;
        Response.Listener<JSONObject> volleyListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each level is checked before descending. A first entry without dst makes
                    // getString throw, and the catch only prints it, so no callback fires.
                    if (response != null && response.has("trans_result")) {
                        JSONArray trans_result = response.getJSONArray("trans_result");
                        if (trans_result != null && trans_result.length() > 0) {
                            JSONObject first = trans_result.getJSONObject(0);
                            if (first != null) {
                                String dst = first.getString("dst");
                                if (listener != null) {
                                    listener.onSuccess(dst);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError();
                }
            }
        };

        RequestQueue queue = DuEyeApplication.getRequestQueue();

        // The null body with GET means nothing is sent in the request body; the reply is parsed
        // into a JSONObject before volleyListener sees it.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, (JSONObject) null,
                volleyListener, volleyErrorListener);


        // Returns as soon as the request is enqueued; results arrive only through the listener.
        queue.add(request);

    }
}
