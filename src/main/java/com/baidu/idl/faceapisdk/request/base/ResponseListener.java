package com.baidu.idl.faceapisdk.request.base;

/**
 * Status is 0 with a result. Otherwise it is an error code (-1 when unknown) and the response is
 * null.
 */
public interface ResponseListener<T> {
	
	/**
	 * 数据返回后被回调的方法
	 * @param responseStatus 响应状态码,0为正常,其他为出错的状态
	 * @param response 即用来承载响应内容Java的对象，如果发生错误的话会为空
	 * @param errMsg 如果发生错误，原因描述
	 */
	public void onResponse(int responseStatus,T response,String errMsg);

}
