/*
 * Envelope serialized as the caption request body: "CalcFaceAPI" goes to SofaParams, and the
 * single FaceCaptionParams sits in a one-element params list.
 */
package com.baidu.idl.faceapisdk.request.facecaption;

import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.SofaParams;

import java.util.ArrayList;

/**
 * protobuffer 中 FaceCaptionParams的对应类
 */
public class SofaFaceCaptionParams extends SofaParams{
	
	public static class FaceCaptionParams{
		public String image;
		/**
		 * Private fields with fixed defaults still reach the JSON because Gson writes private
		 * fields. image is the only public one, and FaceCaptionRequest fills it just before
		 * serialization.
		 */
		private String appid = "11000";
		private String clientip = SDKUtil.getIPAddress();
		private String type="faceapi";
        private String fromdevice="android";
        private int encoding=1;
        private int calcType=FaceCalcType.CALC_SEX_AGE_SMILE;
	}
	
	private ArrayList<FaceCaptionParams> params = new ArrayList<FaceCaptionParams>();
	
	public SofaFaceCaptionParams(FaceCaptionParams _parmas){
		super("CalcFaceAPI");
		this.params.add(_parmas);
	}
	
}
