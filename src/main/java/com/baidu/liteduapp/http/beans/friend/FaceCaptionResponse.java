/*
 * Gson target for face description replies, with status fields nested under result._ret.
 */
package com.baidu.liteduapp.http.beans.friend;

public class FaceCaptionResponse {

	public int id;

	public Result result;

	public static class Result {

		public Ret _ret;

		public static class Ret {
			public String jsonRet;
			public int errnum;
			public String errmas;
			public String querysign;
		}
	}
}
