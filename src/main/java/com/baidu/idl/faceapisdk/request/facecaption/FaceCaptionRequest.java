/*
 * Sends one JPEG for face attribute analysis. The constructor keeps both the picture and the
 * caller's FaceCaptionParams, which also sits inside the envelope handed to the base class. At
 * send time getBody fills image through that shared object before the base class serializes the
 * envelope.
 */
package com.baidu.idl.faceapisdk.request.facecaption;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.liteduapp.URLConfig;

/**
 * 人脸属性解析
 */
public class FaceCaptionRequest extends RequestBase<SofaFaceCaptionParams,SofaFaceCaptionResponse>{
	/**
	 * The same object held in the envelope's params list, so writing to it here changes the JSON
	 * that gets sent.
	 */
	private SofaFaceCaptionParams.FaceCaptionParams postparams;
	
	private byte[] jpegPic;
	
	/**
	 * 人脸属性检测
	 * @param jpegPic 图片
	 * @param captionParams 人脸属性组合 
	 * @param listener
	 */
	public FaceCaptionRequest(byte[] jpegPic, SofaFaceCaptionParams.FaceCaptionParams captionParams,ResponseListener<SofaFaceCaptionResponse> listener) {
		super(URLConfig.URL_FACECAPTION,new SofaFaceCaptionParams(captionParams),SofaFaceCaptionResponse.class, listener);
		this.postparams = captionParams;
		this.jpegPic = jpegPic;
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// NO_WRAP keeps the Base64 text on one line, with no newlines in the JSON string; each
		// getBody call encodes the bytes again.
		postparams.image = Base64.encodeToString(jpegPic, Base64.NO_WRAP);
		return super.getBody();
	}
}
