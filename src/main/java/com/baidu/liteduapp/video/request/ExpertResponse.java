/*
 * Target type for parsing the server's doctor-list reply, with helpers that reach into result._ret
 * so callers need not check each level. getExpertList and getDoctorType treat a missing result, a
 * missing _ret, null doctors or an empty doctors list alike as no doctors, while getErrnum needs
 * only result and _ret. Expert entries can also travel in a Parcel and sort by login state.
 */
package com.baidu.liteduapp.video.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExpertResponse {
	public String jsonrpc;
	public int id;
	public Result result;

	/**
	 * Reads doctor_type of the first entry only and returns 3 when there is no entry.
	 */
	public int getDoctorType() {
		if (result != null && result._ret != null) {
			if(result._ret.doctors != null && result._ret.doctors.size() > 0){
				return result._ret.doctors.get(0).doctor_type;
			}
		}
		return 3;
	}

	/**
	 * Returns -1 when result or _ret is absent; otherwise it returns whatever errnum the reply
	 * carried, 0 included.
	 */
	public int getErrnum() {
		if (result != null && result._ret != null) {
			return result._ret.errnum;
		}
		return -1;
	}

	/**
	 * Returns the reply's own list rather than a copy. An empty list gives null, so callers treat
	 * it like a missing list: doctors = [] has size 0 and the method returns null.
	 */
	public List<Result.Ret.Expert> getExpertList() {
		if (result != null && result._ret != null) {
			if (result._ret.doctors != null && result._ret.doctors.size() > 0) {
				return result._ret.doctors;
			}
		}
		return null;
	}

	public static class Result {
		public Ret _ret;

		public static class Ret {
			public String cmdid;
			public String type;
			public String hospital_id;
			public int errnum;
			public String errmsg;
			public List<Expert> doctors;

			public static class Expert implements Parcelable,
					Comparable<Expert> {
				public String user_id;// 专家id
				public String title;// 职位
				public String hospital_id;// 医院id
				public String doctor_name;// 医生姓名
				public String department;// 科室
				public String head_pic_url;// 头像url
				public String user_name;
				public String hospital_name;// 所属医院
				public int doctor_type;
				public String sig_user_id;
				public int isLogin;

				/**
				 * Reads fields in the exact order writeToParcel writes them: five strings, an int,
				 * four strings, then an int. Changing one side without the other shifts every
				 * later field.
				 */
				public Expert(Parcel source) {
					doctor_name = source.readString();
					title = source.readString();
					hospital_name = source.readString();
					department = source.readString();
					head_pic_url = source.readString();
					doctor_type = source.readInt();
					user_id = source.readString();
					hospital_id = source.readString();
					user_name = source.readString();
					sig_user_id = source.readString();
					isLogin = source.readInt();
				}

				/**
				 * Lets an Expert be built without a Parcel, by code that fills the fields
				 * directly.
				 */
				public Expert() {
				}


				/**
				 * Parcelable needs this so the platform can rebuild Experts, and arrays of them,
				 * from a Parcel.
				 */
				public static final Parcelable.Creator<Expert> CREATOR = new Parcelable.Creator<Expert>() {

					@Override
					public Expert createFromParcel(Parcel source) {
						return new Expert(source);
					}

					@Override
					public Expert[] newArray(int size) {
						return new Expert[size];
					}
				};

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeString(doctor_name);
					dest.writeString(title);
					dest.writeString(hospital_name);
					dest.writeString(department);
					dest.writeString(head_pic_url);
					dest.writeInt(doctor_type);
					dest.writeString(user_id);
					dest.writeString(hospital_id);
					dest.writeString(user_name);
					dest.writeString(sig_user_id);
					dest.writeInt(isLogin);
				}

				@Override
				public String toString() {
					return "Expert [user_id=" + user_id + ", title=" + title
							+ ", hospital_id=" + hospital_id + ", doctor_name="
							+ doctor_name + ", department=" + department
							+ ", head_pic_url=" + head_pic_url + ", user_name=" + user_name
							+ ", hospital_name=" + hospital_name + ", doctor_type="
							+ doctor_type + ", sig_user_id=" + sig_user_id + ", isLogin="
							+ isLogin + "]";
				}

				@Override
				public int compareTo(Expert another) {
					if (this.isLogin < another.isLogin) {
						return 1;
					}
					if (this.isLogin > another.isLogin) {
						return -1;
					}
					return 0;
				}

			}
		}
	}
}
