/*
 * Defines integer error codes shared by the features and gives each one an English message in a
 * static table that is filled when the class loads. getErrorMsg looks a code up in that table.
 */
package com.baidu.liteduapp.feature;

import java.util.HashMap;

public class ErrorCode {

	public static final int NORMAL = 0;
	public static final int ERROR_TYPE_RESPONSE_LOGIC = 1;
	/**
	 * 网络错误
	 */
	public static final int ERROR_TYPE_NETWORK = 2;
	/**
	 * 鉴权失败
	 */
	public static final int ERROR_TYPE_AUTHORITY_FAILURE = 3;
	/**
	 * 返回json不可解析
	 */
	public static final int ERROR_TYPE_PARSEJSON = 4;
	/**
	 * 服务器端问题
	 */
	public static final int ERROR_TYPE_SERVERS = 5;
	/**
	 * 超时
	 */
	public static final int ERROR_TYPE_TIMEOUT = 6;
	
	/**
	 * 无搜索结果
	 */
	public static final int ERROR_TYPE_NO_RESULT = 100;
	/**
	 * The map is public and mutable, so callers can add or replace entries. getErrorMsg returns
	 * null for any code not put in the static block, for example 7 or -1.
	 */
	public static HashMap<Integer, String> sErrorMsg = new HashMap<Integer, String>();
	
	static {
		sErrorMsg.put(NORMAL, "success");
		sErrorMsg.put(ERROR_TYPE_RESPONSE_LOGIC , "response has error.");
		sErrorMsg.put(ERROR_TYPE_NETWORK , "Network connection problem.");
		sErrorMsg.put(ERROR_TYPE_AUTHORITY_FAILURE ,"authority failure");
		sErrorMsg.put(ERROR_TYPE_PARSEJSON ,"response is not json format.");
		sErrorMsg.put(ERROR_TYPE_SERVERS ,"servers error.");
		sErrorMsg.put(ERROR_TYPE_TIMEOUT ,"timeout.");
		sErrorMsg.put(ERROR_TYPE_NO_RESULT ,"There is no result!");
	}
	
	
	public static String getErrorMsg(int type){
		return sErrorMsg.get(type);
	}
}
