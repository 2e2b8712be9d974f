/*
 * Gson target for the caption reply: an id plus a result object whose _ret field holds the
 * FaceCaptionResponse, matched by JSON key name.
 */
package com.baidu.idl.faceapisdk.request.facecaption;

/**
 * protobuffer http api 中对应的FaceCaptionResponse对应类
 */
public class SofaFaceCaptionResponse {
	@Override
	public String toString() {
		return "SofaFaceRegisterResponse [id=" + id + ", result=" + result
				+ "]";
	}
	public int id;
	public SofaFaceRegisterResponseInternal result;
	
	public class SofaFaceRegisterResponseInternal{
		public FaceCaptionResponse _ret;

		@Override
		public String toString() {
			return "SofaFaceRegisterResponseInternal [_ret=" + _ret + "]";
		}		
	}
}
