/*
 * Plain data shape for a JSON-RPC reply whose result._ret holds status fields and a list of Doctor
 * entries. getErrnum reads the server's error number and returns -1 when result or _ret is
 * missing, so -1 also marks a reply without that structure.
 */
package com.baidu.liteduapp.video.request;

import java.util.List;

public class DoctorResponse {
	public String jsonrpc;
	public int id;
	public Result result;

	public int getErrnum() {
		if (result != null && result._ret != null) {
			return result._ret.errnum;
		}
		return -1;
	}

	public static class Result {
		public Ret _ret;

		public static class Ret {
			public String cmdid;
			public String type;
			public String hospital_id;
			public int errnum;
			public String errmsg;
			public List<Doctor> doctors;

			/**
			 * Field names match the doctor objects in the reply one for one.
			 */
			public static class Doctor {

				public String user_id;
				public String title;
				public String hospital_id;
				public String doctor_name;
				public String department;
				public String head_pic_url;
				public String user_name;
				public String hospital_name;
				public int doctor_type;
			}
		}
	}

}
