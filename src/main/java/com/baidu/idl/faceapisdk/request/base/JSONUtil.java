package com.baidu.idl.faceapisdk.request.base;

import com.google.gson.Gson;

/**
 * json相关工具类,用来将对象序列化成json字符串
 */
public class JSONUtil {
	
	/**
	 * 序列化,通过原对象的字段来组成json字符串,如 A obj= new A{name=123} 序列化成 {"name":123}
	 * @param obj 要被序列化的原对象
	 * @return 序列化后的json字符串
	 */
	public static String toString(Object obj){
		// Default Gson settings: private fields are written and null fields are left out.
		Gson gson = new Gson();
		return gson.toJson(obj);
	}

}
