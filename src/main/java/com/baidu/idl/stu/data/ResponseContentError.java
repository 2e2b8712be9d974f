/*
 * A Volley error thrown when a response's content fails a listener's check, with or without a
 * message.
 */
package com.baidu.idl.stu.data;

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
