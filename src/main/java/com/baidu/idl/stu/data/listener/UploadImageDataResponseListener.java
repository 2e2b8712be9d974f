/*
 * Checks that an upload result looks like a URL and then waits briefly before the result is passed
 * on.
 */
package com.baidu.idl.stu.data.listener;

import android.os.SystemClock;

import com.baidu.idl.stu.data.ResponseContentError;

/**
 * 校验上传结果，并在解析后延时
 *
 */
public abstract class UploadImageDataResponseListener extends
        DataResponseListener<String> {

    private final static long UPLOAD_IMAGE_DELAY_MS = 300;

    @Override
    public void onParseNetworkResponse(String data)
            throws ResponseContentError {
        // A null result, or one not starting with "http", is rejected with ResponseContentError.
        if (data == null || !data.startsWith("http")) {
            throw new ResponseContentError("UploadImage返回结果不正确: " + data);
        }
        // Blocks the calling thread for 300 ms, but only after the result has passed the check.
        SystemClock.sleep(UPLOAD_IMAGE_DELAY_MS);
    }
}
