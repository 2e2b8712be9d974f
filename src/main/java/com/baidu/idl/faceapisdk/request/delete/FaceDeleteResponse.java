/*
 * Innermost delete result, read by Gson from the _ret object; errnum and errmsg are matched by
 * JSON key name.
 */
package com.baidu.idl.faceapisdk.request.delete;

public class FaceDeleteResponse {
	public int errnum;
	public String errmsg;
	@Override
	public String toString() {
		return "FaceRegisterResponse [errnum=" + errnum + ", errmsg=" + errmsg
				+ "]";
	}
	
}
