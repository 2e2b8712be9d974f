/*
 * Maps any Volley error, whether network or HTTP, to the callback's detail-free onError and
 * discards the VolleyError; with a null callback it does nothing.
 */
package com.baidu.liteduapp.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VolleyErrorAdapter implements Response.ErrorListener {
    private final TranslateCallback callback;

    VolleyErrorAdapter(TranslateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (callback != null) {
            callback.onError();
        }
    }
}
