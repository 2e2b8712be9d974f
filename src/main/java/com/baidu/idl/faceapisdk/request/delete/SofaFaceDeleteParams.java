/*
 * Envelope serialized as the delete request body: the name "Delete" goes to SofaParams, and the
 * single FaceDeleteParams sits in a one-element params list.
 */
package com.baidu.idl.faceapisdk.request.delete;

import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.SofaParams;

import java.util.ArrayList;

/**
 * protobuffer 中 FaceDeleteParams的对应类
 */
public class SofaFaceDeleteParams extends SofaParams{
	public static class FaceDeleteParams{
		/**
		 * These private fields have fixed defaults and no setters, yet Gson still writes them, so
		 * every request carries them. clientip is read once, when the instance is created.
		 */
		private String cmdid = "1000";
		private String appid = "11000";
		private String clientip = SDKUtil.getIPAddress();
		private String type="st_groupverify";
		private String versionnum="1.0.0";
		
		/**
		 * The only public fields; they stay null unless set, and Gson then leaves them out.
		 */
		public String username;
		public String groupid;
	}
	
	public ArrayList<FaceDeleteParams> params = new ArrayList<FaceDeleteParams>();
	
	public SofaFaceDeleteParams(FaceDeleteParams _params){
		super("Delete");
		this.params.add(_params);
	}
	
}
