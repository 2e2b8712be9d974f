/*
 * Wraps the recognition endpoints of the "shitu" api group. Each method packs its arguments into a
 * new map and calls the inherited request, so signing, common parameters and callback dispatch all
 * come from ApiClient. Image lookup takes a URL, while money and OCR take image data under the key
 * "image".
 */
package com.baidu.liteduapp.http.api;

import android.content.Context;

import com.baidu.liteduapp.http.beans.recognize.GeneralRecognizeResponse;
import com.baidu.liteduapp.http.beans.recognize.MoneyResponse;
import com.baidu.liteduapp.http.core.ApiClient;
import com.baidu.liteduapp.http.core.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Image, money and OCR recognition requests.
 */
public class RecognizeApi extends ApiClient {

	public RecognizeApi(Context context) {
		super(context);
	}

	public void identifyImage(final String queryImageUrl, ResponseCallback<GeneralRecognizeResponse> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("queryImageUrl", queryImageUrl);
		request("shitu", "identifyimage", reqParam, callback);
	}

	/**
	 * Each argument is sent as-is under a key equal to its parameter name, so renaming a key here
	 * changes what the server receives.
	 */
	public void addRecord(String source, String feturename, String id, String imageurl, String result, String timestamp, String uid,
						  ResponseCallback<String> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("source", source);
		reqParam.put("feturename", feturename);
		reqParam.put("id", id);
		reqParam.put("imageurl", imageurl);
		reqParam.put("result", result);
		reqParam.put("timestamp", timestamp);
		reqParam.put("uid", uid);
		request("shitu", "addrecord", reqParam, callback);
	}


	public void identifyMoney(final String base64Image, ResponseCallback<MoneyResponse> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("image", base64Image);
		request("shitu", "identifymoney", reqParam, callback);
	}

	/**
	 * The wildcard callback type still drives parsing, because ApiClient reads the callback's
	 * generic argument at runtime.
	 */
	public void identifyOcr(final String base64Image, ResponseCallback<?> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("image", base64Image);
		request("shitu", "identifyocr", reqParam, callback);
	}
}
