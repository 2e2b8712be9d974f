/*
 * JSON-RPC envelope for the "Verify" method whose params list holds exactly one
 * FaceQueryFriendsParams. The nested class carries fixed command fields, the client IP, a group id
 * and Base64 images.
 */
package com.baidu.idl.faceapisdk.request.allfriends;

import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.SofaParams;

import java.util.ArrayList;

public class SofaFaceQueryFriendsParams extends SofaParams {
	public ArrayList<FaceQueryFriendsParams> params;
		
	public SofaFaceQueryFriendsParams(FaceQueryFriendsParams _params) {
		super("Verify");
		params = new ArrayList<FaceQueryFriendsParams>();
		params.add(_params);
	}
	
	public static class FaceQueryFriendsParams {
		private String cmdid = "2002";
		private String appid = "11000";
		/**
		 * Evaluated when each instance is created; it is "unknown" if no IPv4 address was found.
		 */
		private String clientip =  SDKUtil.getIPAddress();
		private String type = "st_groupverify";
		private String versionnum = "1.0.0";
		public String groupid;
		public ArrayList<String> images = new ArrayList<String>();
		
	}
}
