/*
 * Builds a JSON-RPC 2.0 style request body from a fixed version string and id, a method name, and
 * a params list holding exactly one Param. A null method, type or appid falls back to a constant,
 * while clientip, cmdid, versionnum and hospital_id are copied as given, null included.
 */
package com.baidu.liteduapp.video.request;

import com.baidu.liteduapp.video.Constant;

import java.util.ArrayList;
import java.util.List;

public class DoctorRequest {
	public String jsonrpc;
	public String method;
	public int id;
	/**
	 * Package-private, yet it is part of the request body and always holds the single Param added
	 * by the constructor.
	 */
	List<Param> params;

	public DoctorRequest(String method, String type, String appid,
			String clientip, String cmdid, String versionnum, String hospital_id) {
		this.jsonrpc = "2.0";
		// Every request carries this same id.
		this.id = 12345;
		if (method == null) {
			method = Constant.GET_EXPERT_LIST;
		}
		this.method = method;
		params = new ArrayList<Param>();
		Param p = new Param();
		if (type == null) {
			type = Constant.TYPE;
		}
		p.type = type;
		if (appid == null) {
			appid = Constant.APP_ID_FOR_HOSPITAL;
		}
		p.appid = appid;
		p.clientip = clientip;
		p.cmdid = cmdid;
		p.versionnum = versionnum;
		p.hospital_id = hospital_id;
		params.add(p);
	}

	public static class Param {
		public String type;
		public String appid;
		public String clientip;
		public String cmdid;
		public String versionnum;
		public String hospital_id;
	}
}
