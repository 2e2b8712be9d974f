/*
 * Posts a physician-list query to the server and reports the parsed doctors to one listener.
 * execute stores the listener, builds an ExpertRequest from constants and the device IP, and
 * queues a GsonRequest that parses the reply into ExpertResponse. The queue later calls
 * mExpertResListener or mExpertErrorListener, which forward to whichever listener was stored last.
 * getInstance always returns one shared instance.
 */
package com.baidu.liteduapp.video.request;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.util.DeviceUtil;
import com.baidu.liteduapp.util.GsonRequest;
import com.baidu.liteduapp.util.JsonUtil;
import com.baidu.liteduapp.video.Constant;
import com.baidu.liteduapp.video.request.ExpertResponse.Result.Ret.Expert;

import java.util.List;

public class DoctorRequestOperation {
	protected static final String TAG = "ExpertListRequestOperation";
	private static DoctorRequestOperation sSelf;
	/**
	 * Read by the response callbacks when the request finishes, so a second execute before the
	 * first reply arrives sends that first reply to the newer listener.
	 */
	public OnGetDoctorListener listener;

	public static synchronized DoctorRequestOperation getInstance() {
		if (sSelf == null) {
			sSelf = new DoctorRequestOperation();
		}

		return sSelf;
	}

	public void execute(OnGetDoctorListener listener) {
		this.listener = listener;
		// Builds an ExpertRequest, not a DoctorRequest, with the physician-list method, and the
		// reply is parsed as ExpertResponse.
		ExpertRequest request = new ExpertRequest(Constant.GET_PHYSICIAN_LIST,
				Constant.TYPE, Constant.APP_ID_FOR_HOSPITAL, DeviceUtil.getClientIp(), Constant.CMIID,
				Constant.VERSION_NUM, Constant.HOSPITAL_ID);
		Log.i("ZBB", JsonUtil.toJson(request));
		GsonRequest<ExpertRequest, ExpertResponse> gsonRequest = new GsonRequest<ExpertRequest, ExpertResponse>(
				Method.POST, "http://203.0.113.10/baidueye", request,
				mExpertResListener, mExpertErrorListener, ExpertResponse.class);
		Log.d(TAG, gsonRequest.toString());
		// 设定超时时间
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		// With caching off, every call reaches the server.
		gsonRequest.setShouldCache(false);
		DuEyeApplication.getRequestQueue().add(gsonRequest);
	}

	private Response.ErrorListener mExpertErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "onErrorResponse " + error.toString());
			// Network errors, timeouts and parse failures all end here, and the listener gets no
			// detail.
			listener.getDoctorListFailure();
		}
	};

	private Response.Listener<ExpertResponse> mExpertResListener = new Response.Listener<ExpertResponse>() {

		@Override
		public void onResponse(ExpertResponse response) {
			// A reply without doctors (an error, or an empty list) reports failure.
			if (response.getExpertList() == null) {
				listener.getDoctorListFailure();
				return;
			}
			Log.i("ZBB", "type : " + response.getDoctorType());
			int errnum = response.getErrnum();
			Log.d(TAG, "errnum is " + errnum + "aaa"
					+ (response != null ? response.getErrnum() : -1));
			// get(0) has an element here because getExpertList returns null for an empty list.
			Log.i(TAG, response.getExpertList().get(0).toString());
			// errnum is logged but never checked. Any parsed reply with doctors counts as success.
			listener.getDoctorListSuccess(response.getExpertList());
		}
	};

	public interface OnGetDoctorListener {

		public void getDoctorListSuccess(List<Expert> list);
		public void getDoctorListFailure();
	}
}
