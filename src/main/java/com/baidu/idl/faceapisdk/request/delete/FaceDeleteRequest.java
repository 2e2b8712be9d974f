/*
 * Builds a delete request. It wraps the caller's FaceDeleteParams in a SofaFaceDeleteParams
 * envelope, posts it as JSON to URLConfig.URL_FACE_API and parses the reply into
 * SofaFaceDeleteResponse for the listener.
 */
package com.baidu.idl.faceapisdk.request.delete;

import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.liteduapp.URLConfig;

/**
 * 人脸删除
 */
public class FaceDeleteRequest extends RequestBase<SofaFaceDeleteParams,SofaFaceDeleteResponse>{
	
	/**
	 * 人脸删除
	 * @param deleteParams
	 * @param listener
	 */
	public FaceDeleteRequest(SofaFaceDeleteParams.FaceDeleteParams deleteParams,ResponseListener<SofaFaceDeleteResponse> listener) {
		super(URLConfig.URL_FACE_API,new SofaFaceDeleteParams(deleteParams),SofaFaceDeleteResponse.class, listener);
	}
}
