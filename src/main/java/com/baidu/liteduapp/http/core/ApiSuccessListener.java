/*
 * Parses the reply envelope, a JSON object whose "code" field selects the path. Code 0 passes the
 * "data" field, or an empty string if it is absent, to notifySuccess. Any other code sends that
 * code and "msg" to notifyError. A missing code or unparseable text reports -2 with the
 * parse-error message.
 */
package com.baidu.liteduapp.http.core;

import android.util.Log;

import com.android.volley.Response;
import com.baidu.liteduapp.R;

import org.json.JSONException;
import org.json.JSONObject;

class ApiSuccessListener implements Response.Listener {

	private final ResponseCallback listener;

	final ApiClient client;

	ApiSuccessListener(ApiClient client, ResponseCallback listener) {
		this.client = client;
		this.listener = listener;
	}

	@Override
	public void onResponse(Object response) {
		// The cast holds because ApiRequest is a StringRequest, which delivers String replies.
		handleResponse((String) response);
	}


	public void handleResponse(String response) {
		Log.d(ApiClient.TAG, "onResponse : " + response);
		try {
			JSONObject json = new JSONObject(response);
			if (json != null && json.has("code")) {
				int retCode = json.optInt("code");
				if (retCode == 0) {
					// 请求成功
					String data = json.has("data") ? json.optString("data") : "";
					client.notifySuccess(data, listener);
				} else {
					// 服务器处理失败
					String retMsg = json.optString("msg");
					client.notifyError(retCode, retMsg, listener);
				}
			} else {
				// 其他异常
				client.notifyError(-2,
								   client.context.getString(R.string.error_parse_data), listener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			client.notifyError(-2,
							   client.context.getString(R.string.error_parse_data), listener);
		}
	}
}
