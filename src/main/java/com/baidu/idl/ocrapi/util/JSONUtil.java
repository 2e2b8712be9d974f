/*
 * Turns any object into JSON text with a new default Gson instance per call.
 */
package com.baidu.idl.ocrapi.util;

import com.google.gson.Gson;

/**
 * JSON编辑
 */
public class JSONUtil {

    /**
     * 将Object 转为JSON String
     */
    public static String toString(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

}
