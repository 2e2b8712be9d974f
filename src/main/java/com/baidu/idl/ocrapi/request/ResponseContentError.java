/*
 * A VolleyError subtype declared by onParse; parseNetworkResponse keeps it as it is, so the
 * listener gets status 8.
 */
package com.baidu.idl.ocrapi.request;

import com.android.volley.VolleyError;

public class ResponseContentError extends VolleyError {
    private static final long serialVersionUID = 9124317335810856023L;

    public ResponseContentError() {
        super();
    }

    public ResponseContentError(String exceptionMessage) {
        super(exceptionMessage);
    }

}
