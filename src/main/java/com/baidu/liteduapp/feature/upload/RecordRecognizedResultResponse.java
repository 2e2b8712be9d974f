/*
 * Reply to a record request: an error number and a message, both printed by toString.
 */
package com.baidu.liteduapp.feature.upload;

public class RecordRecognizedResultResponse {
	
	public int errno ;
	
	public String errmsg ;

	@Override
	public String toString() {
		return "RecordRecognizedResultResponse [errno=" + errno + ", errmsg="
				+ errmsg + "]";
	}
}
