/*
 * Base JSON-RPC 2.0 envelope holding a method name and a seconds-based request id.
 */
package com.baidu.idl.faceapisdk.request;

public class SofaParams {
	public String method;
	public String jsonrpc = "2.0";
	public int id = (int) (System.currentTimeMillis() / 1000);

	public SofaParams(String _method){
		method = _method;
	}
}
