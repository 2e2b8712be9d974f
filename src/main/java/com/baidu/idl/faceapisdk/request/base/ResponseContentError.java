/*
 * A VolleyError type that an onParse override can throw; parseNetworkResponse passes it through
 * unwrapped, so the listener receives status 8.
 */
package com.baidu.idl.faceapisdk.request.base;

import com.android.volley.VolleyError;

/**
 * 服务器响应内容逻辑出错
 */
public class ResponseContentError extends VolleyError{

	private static final long serialVersionUID = 9124317335810856023L;
	
	public ResponseContentError(){
		super();
	}
	
	public ResponseContentError(String msg){
		super(msg);
	}
	
}
