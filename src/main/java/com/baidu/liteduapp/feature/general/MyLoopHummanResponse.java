/*
 * Poll reply: id is matched to the current poll, and errcode 0 marks a URL-encoded result.
 */
package com.baidu.liteduapp.feature.general;

public class MyLoopHummanResponse {
    public long id;
    public int errcode;
    public String errmsg;
    public String result;
}
