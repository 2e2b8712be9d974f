/*
 * Request body with a numeric id and a data string; source, type, format and the callback endpoint
 * are fixed final values on every instance.
 */
package com.baidu.liteduapp.feature.general;

public class MyHumanImageRequest {
    private static final String HUMAN_CALLBACK = "http://203.0.113.10:8081/zhongcecallback";
    public long id;
    public String data;
    public final String source = "IDL";
    public final String type = "image";
    public final String format = "url";
    public final String callback = HUMAN_CALLBACK;

    public MyHumanImageRequest(long id, String data){
        this.id = id;
        this.data = data;
    }
}
