/*
 * Volley string request that carries the signed parameter map. Volley reads getParams when it
 * builds the POST body, so the map passed in is what gets sent.
 */
package com.baidu.liteduapp.http.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class ApiRequest extends StringRequest {
	private final Map params;

	final ApiClient client;

	ApiRequest(ApiClient client, int method, String url, Response.Listener listener,
				Response.ErrorListener errorListener, Map params) {
		super(method, url, listener, errorListener);
		this.client = client;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		Log.i(ApiClient.TAG, "getParams : " + params);
		return params;
	}
}
