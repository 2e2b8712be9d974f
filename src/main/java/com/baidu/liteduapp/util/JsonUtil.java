/*
 * Thin wrappers around one shared Gson instance, for turning objects into JSON and JSON into a
 * given class.
 */
package com.baidu.liteduapp.util;

import com.google.gson.Gson;

public class JsonUtil {

	public static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> tClass) {
		return gson.fromJson(json, tClass);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

}
