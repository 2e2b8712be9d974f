/*
 * Posts an expert-list query to the server and reports the parsed experts to one listener. execute
 * keeps the listener in a field, builds an ExpertRequest with the expert-list method, constants
 * and the device IP, and queues a GsonRequest that parses the reply into ExpertResponse. The queue
 * later invokes mExpertResListener or mExpertErrorListener, which call whichever listener the
 * latest execute stored. getInstance returns one shared instance.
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

public class ExpertListRequestOperation {
	protected static final String TAG = "ExpertListRequestOperation";
	private static ExpertListRequestOperation sSelf;
	/**
	 * Package-private and overwritten on each execute; the response callbacks read it only when
	 * the reply arrives.
	 */
	OnGetExpertListener listener;

	public static synchronized ExpertListRequestOperation getInstance() {
		if (sSelf == null) {
			sSelf = new ExpertListRequestOperation();
		}

		return sSelf;
	}

	public void execute(OnGetExpertListener listener) {
		this.listener = listener;
		Log.i(TAG, "AAAAA");
		ExpertRequest request = new ExpertRequest(Constant.GET_EXPERT_LIST,
				Constant.TYPE, Constant.APP_ID_FOR_HOSPITAL, DeviceUtil.getClientIp(), Constant.CMIID,
				Constant.VERSION_NUM, Constant.HOSPITAL_ID);
		Log.i(TAG, JsonUtil.toJson(request));
		GsonRequest<ExpertRequest, ExpertResponse> gsonRequest = new GsonRequest<ExpertRequest, ExpertResponse>(
				Method.POST, "http://203.0.113.10/baidueye", request,
				mExpertResListener, mExpertErrorListener, ExpertResponse.class);
		Log.i(TAG, gsonRequest.toString());
		// 设定超时时间
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		// With caching off, each execute sends a fresh request.
		gsonRequest.setShouldCache(false);
		// execute returns right after queuing, and the listener is called later by the queue.
		DuEyeApplication.getRequestQueue().add(gsonRequest);
		Log.i(TAG, "is go");
	}

	private Response.ErrorListener mExpertErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "onErrorResponse " + error.toString());
			// Timeouts, connection errors and unparsable replies all arrive here, and no detail is
			// passed on.
			listener.getExpertListFailure();
		}
	};

	private Response.Listener<ExpertResponse> mExpertResListener = new Response.Listener<ExpertResponse>() {

		@Override
		public void onResponse(ExpertResponse response) {
			// A reply without doctors (an error, or an empty list) reports failure.
			if (response.getExpertList() == null) {
				listener.getExpertListFailure();
				return;
			}
			// This direct chain runs only after getExpertList returned non-null, which means
			// result, _ret and a non-empty doctors list all exist, so get(0) has an element.
			Log.i(TAG, "name : " + response.result._ret.doctors.get(0).doctor_name);
			Log.i(TAG, "type : " + response.getDoctorType());
			int errnum = response.getErrnum();
			Log.i(TAG, "errnum is " + errnum + "   aaa   "
					+ (response != null ? response.getErrnum() : -1));
			Log.i(TAG, response.toString());
			Log.i(TAG, "size :  " + response.getExpertList().size());
			Log.i(TAG, response.getExpertList().get(0).user_id);
			Log.i(TAG, response.getExpertList().get(0).toString());
			// Otherwise success is reported whatever errnum the server returned.
			listener.getExpertListSuccess(response.getExpertList());
			Log.i(TAG, "get succes 1");
		}
	};

	public interface OnGetExpertListener {

		public void getExpertListSuccess(List<Expert> list);
		public void getExpertListFailure();
	}
}
