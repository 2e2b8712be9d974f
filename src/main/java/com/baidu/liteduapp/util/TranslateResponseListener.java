/*
 * Volley success listener for Translator's requests. It takes the first translation from the
 * response JSON at retData.trans_result[0].dst and passes that string to the callback. JSON errors
 * become onError, and a null callback is allowed throughout.
 */
package com.baidu.liteduapp.util;

import com.android.volley.Response;
import com.baidu.android.common.logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TranslateResponseListener implements Response.Listener<JSONObject> {
    private final TranslateCallback callback;

    TranslateResponseListener(TranslateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        handleResponse(jsonObject);
    }

    public void handleResponse(JSONObject jsonObject) {
        Log.d(Translator.TAG, "response : " + jsonObject);

        // A null object, a missing field or an empty array ends silently. Neither onSuccess nor
        // onError is then called. A JSONException, e.g. a missing dst, calls onError.
        if (jsonObject != null) {
            try {
                if (jsonObject.has("retData")) {
                    JSONObject retData = jsonObject.getJSONObject("retData");

                    if (retData.has("trans_result")) {
                        JSONArray transResult = retData.getJSONArray("trans_result");

                        if (transResult != null && transResult.length() > 0) {
                            JSONObject first = transResult.getJSONObject(0);

                            if (first != null) {
                                // For example, {"retData":{"trans_result":[{"dst":"hello"}]}}
                                // gives onSuccess("hello"). getString also turns a non-string dst,
                                // such as a number, into its text. Entries after the first are
                                // ignored.
                                String dst = first.getString("dst");
                                if (callback != null) {
                                    callback.onSuccess(dst);
                                }
                            }

                        }
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }

        }
    }
}
