/*
 * Gson target for the delete reply: an id plus a result object whose _ret field holds the
 * FaceDeleteResponse.
 */
package com.baidu.idl.faceapisdk.request.delete;

/**
 * protobuffer http api 中对应的FaceDeleteResponse对应类
 */
public class SofaFaceDeleteResponse {
	@Override
	public String toString() {
		return "SofaFaceDeleteResponse [id=" + id + ", result=" + result + "]";
	}
	public int id;
	public SofaFaceDeleteResponseInternal result;
	
	public class SofaFaceDeleteResponseInternal{
		public FaceDeleteResponse _ret;

		@Override
		public String toString() {
			return "SofaFaceDeleteResponseInternal [_ret=" + _ret + "]";
		}		
	}
}
