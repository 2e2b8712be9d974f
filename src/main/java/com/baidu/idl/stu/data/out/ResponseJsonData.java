/*
 * Base for parsed server replies: errno and errmsg come from the JSON, and toString re-encodes the
 * object through JsonUtil.encode.
 */
package com.baidu.idl.stu.data.out;

import com.baidu.idl.stu.data.JsonUtil;

/**
 * 任何服务器返回的json应该继承此类
 *
 */
public class ResponseJsonData {

    public static final int ERROR_NO_SUCCESS = 0;

    public static final int ERROR_NO_INVALID_PARAM = 1;

    public static final int ERROR_NO_POST_RESPONSE_EMPTY = 2;

    public static final int ERROR_NO_POST_RESPONSE_ERROR = 3;

    public int errno;

    public String errmsg;

    @Override
    public String toString() {
        return JsonUtil.encode(this);
    }

    public int getErrorNum() {
        return errno;
    }

    /**
     * Goes through getErrorNum, so a subclass override such as ProductData's changes what counts
     * as an error.
     */
    public boolean hasError() {
        return (getErrorNum() != ERROR_NO_SUCCESS);
    }
}
