/*
 * Volley error listener that turns any transport failure into a notifyError call with code -1 and
 * the localized network-error message, so callbacks never see the VolleyError.
 */
package com.baidu.liteduapp.http.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.liteduapp.R;

class ApiErrorListener implements Response.ErrorListener {
	private final ResponseCallback listener;
	final ApiClient client;

	ApiErrorListener(ApiClient client, ResponseCallback listener) {
		this.client = client;
		this.listener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w(ApiClient.TAG, "onErrorResponse : " + error.getMessage());
		client.notifyError(-1,
						   client.context.getString(R.string.error_network), listener);
	}
}
