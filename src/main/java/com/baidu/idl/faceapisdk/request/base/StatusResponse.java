/*
 * Plain Gson target for a reply carrying an error number and message, filled by matching JSON key
 * names.
 */
package com.baidu.idl.faceapisdk.request.base;

public class StatusResponse {
	public int errno;
	public String errmsg;
	@Override
	public String toString() {
		return "RecordRecognizedResultResponse [errno=" + errno + ", errmsg="
				+ errmsg + "]";
	}
}
