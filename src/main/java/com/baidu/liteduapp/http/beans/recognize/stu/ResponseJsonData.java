/*
 * Base for result objects: holds errno and errmsg, reports errors through an overridable
 * getErrorNum, and renders the whole object as JSON with Gson in toString.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

import com.google.gson.Gson;

public class ResponseJsonData {
    public static final int ERROR_NO_SUCCESS = 0;
    public static final int ERROR_NO_INVALID_PARAM = 1;
    public static final int ERROR_NO_POST_RESPONSE_EMPTY = 2;
    public static final int ERROR_NO_POST_RESPONSE_ERROR = 3;

    public int errno;
    public String errmsg;

    public int getErrorNum() {
        return errno;
    }

    /**
     * Goes through getErrorNum, so an override such as ProductData's changes this answer too.
     */
    public boolean hasError() {
        return (getErrorNum() != 0);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
