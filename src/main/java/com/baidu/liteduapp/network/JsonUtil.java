/*
 * Wraps one shared Gson instance to turn objects into JSON text and back; decode throws
 * JsonSyntaxException on malformed input.
 */
package com.baidu.liteduapp.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {

    public static Gson gsonInstance = new Gson();

    public static String encode(Object obj) {
        return gsonInstance.toJson(obj);
    }

    public static <T> T decode(String json, Class<T> cls) throws JsonSyntaxException {
        return gsonInstance.fromJson(json, cls);
    }
}
