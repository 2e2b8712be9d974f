/*
 * Converts objects to and from JSON through one Gson instance created once and shared by every
 * caller; malformed input makes decode throw JsonSyntaxException.
 */
package com.baidu.idl.stu.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Json处理工具
 *
 */
public class JsonUtil {

    public static Gson gsonInstance;

    static {
        gsonInstance = new Gson();
    }

    public static String encode(Object data) {
        return gsonInstance.toJson(data);
    }

    public static <T> T decode(String json, Class<T> clazz) throws JsonSyntaxException {
        return gsonInstance.fromJson(json, clazz);
    }

}
