/*
 * Base for all API wrappers. request merges the api and act names, device-wide common parameters
 * and the caller's parameters, signs the merged map into a ticket, and queues a form POST. Replies
 * return through ApiSuccessListener and ApiErrorListener, which call notifySuccess or notifyError
 * here.
 */
package com.baidu.liteduapp.http.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.baidu.android.common.util.CommonParam;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.util.DeviceInfo;
import com.baidu.liteduapp.util.ChannelReader;
import com.baidu.liteduapp.util.Md5Util;
import com.baidu.liteduapp.util.TimeUtil;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {
	static final String TAG = ApiClient.class.getSimpleName();
	protected Context context;
	protected RequestQueue requestQueue;
	private static String deviceTypeKey = "devicetype";
	private static String platform = "android";//参数值
	private static String deviceIdKey = "deviceid";
	private static String versionKey = "version";
	private static String channelKey = "channel";
	private static String timestampKey = "timestamp";
	private static String ticketKey = "ticket";


	public ApiClient(Context context) {
		this.context = context;
		// Every client shares the application's single queue.
		requestQueue = DuEyeApplication.getRequestQueue();
	}

	// Signs the parameter values in sorted key order together with the app secret.
	private String signParams(Map<String, String> map) {
		// A null map yields an empty signature.
		String signParam = "";
		if (map != null) {
			Object[] array = map.keySet().toArray();
			// Keys sort in natural String order and only their values are joined; for api=friend
			// and act=del the string starts "del" then "friend", because "act" sorts before "api".
			Arrays.sort(array);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				sb.append(map.get(array[i]));
			}
			signParam = Md5Util.md5(sb.toString() + "YOUR_API_SECRET");

		}
		return signParam;
	}

	public static HashMap<String, String> buildCommonParams(Context context) {
		HashMap<String, String> commonParams = new HashMap<String, String>();
		commonParams.put(deviceTypeKey, platform);
		commonParams.put(deviceIdKey, CommonParam.getCUID(context));
		commonParams.put(versionKey, DeviceInfo.getVersionName(context));
		commonParams.put(channelKey, ChannelReader.readChannel(context));
		// The timestamp is taken fresh on each call, so otherwise identical requests get different
		// tickets.
		commonParams.put(timestampKey, String.valueOf(TimeUtil.currentTimeSeconds()));

		return commonParams;
	}

	void notifyError(int errno, String errMsg, ResponseCallback listener) {
		if (listener != null) {
			listener.onError(context, errno, errMsg);
		}
	}

	void notifySuccess(String result, ResponseCallback listener) {

		if (listener != null) {
			Log.d(TAG, "getDataClass : " + listener.getDataClass().getSimpleName());
			// A callback typed on String receives the raw data text; for any other type, Gson
			// parses that text into the callback's type argument.
			if (listener.getDataClass().getSimpleName().equals("String")) {
				listener.onSuccess(result);
			} else {
				listener.onSuccess(new Gson().fromJson(result,listener.getDataClass()));
			}
		}
	}

	public void request(String api, String act, Map<String, String> reqParams,
						ResponseCallback<?> listener) {
		Response.Listener responseListener = new ApiSuccessListener(this, listener);
		Response.ErrorListener errorListener = new ApiErrorListener(this, listener);

		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("api", api);
		sendParams.put("act", act);
		sendParams.putAll(buildCommonParams(context));
		// Caller parameters go in last, so a caller key such as "timestamp" or "api" overrides the
		// common or routing value of the same name.
		sendParams.putAll(reqParams);

		// The ticket is computed before it is added, so it covers every other parameter but not
		// itself.
		String sign = signParams(sendParams);

		sendParams.put(ticketKey, sign);
		ApiRequest apiRequest = new ApiRequest(this, Request.Method.POST, "http://api.example/v1/api",
												responseListener, errorListener, sendParams);
		// A 20-second timeout with zero retries means a slow request fails once into the error
		// listener and is not resent.
		apiRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0F));
		requestQueue.add(apiRequest);
	}
}
