package com.baidu.liteduapp.feature.general;

import android.util.Log;

import com.android.volley.aa;
import com.android.volley.m;
import com.android.volley.o;
import com.android.volley.p;
import com.android.volley.t;
import com.android.volley.toolbox.j;
import com.android.volley.u;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MyImageCapRequest extends p<String> {
	private static Gson sGson;
	private Map<String, String> mParams = new HashMap<String, String>();  
	private int mRequestID;
	private MyResponse mResponseListener;

	public static final String SUC_WORD = "ok";

	private static String CAPTION_URL_ENG = "http://10.73.232.35:8594/search/api";
	private static String CAPTION_URL_CHN = "http://203.0.113.30:8081/imagecaption.php";

	public static boolean sIsForChinese = false;
	/**
	 * 获取Gson对象
	 */
	public static Gson getGson() {
		if (null == sGson) {
			sGson = new Gson();
		}

		return sGson;
	}


	public MyImageCapRequest(int method, String raw_path, int requestID, u listener, MyResponse response){
		// 1 is POST
		super(1, 
				sIsForChinese? CAPTION_URL_CHN : CAPTION_URL_ENG, 
						listener);
		if (raw_path != null) {
			mParams.put("content", raw_path);
		}

		mRequestID = requestID;
		mResponseListener = response;
	}

	protected void deliverResponse(String response) {  
		Log.d(GeneralFeature.TAG, "deliverResponse " + response);
		MyImageCapResponse imgResponse = null;  
		if (response != null) {  
			try {
				imgResponse = getGson().fromJson(response, MyImageCapResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Log.d(GeneralFeature.TAG, e.toString());
			}
		} else  
			t.a(new aa("response is null"));   
		Log.d(GeneralFeature.TAG, "imagecap res " + (imgResponse != null ? imgResponse.getAnswer() : null));
		if (imgResponse != null && SUC_WORD.equals(imgResponse.status) && imgResponse.getScore() > -3) {
			mResponseListener.onResponse(true, mRequestID, imgResponse.getAnswer());
		}
		else {
			mResponseListener.onResponse(false, mRequestID, imgResponse != null ? imgResponse.getAnswer() : null);
		}
	}    

	@Override  
	protected Map<String, String> getParams() {  
		return mParams;  
	}       

	@Override  
	protected t<String> parseNetworkResponse(m response) {   
		try {   
			Log.d(GeneralFeature.TAG, j.a(response.c));
			String jsonString = null;  
			if (response.b != null) {
				jsonString = new String(response.b,  
						j.a(response.c));  
			} else {
				Log.d(GeneralFeature.TAG, "NetworkResponse is null");
				mResponseListener.onResponse(false, mRequestID, null);
				return null;
			}
			return t.a(jsonString,  
					j.a(response));  
		} catch (UnsupportedEncodingException e) {  
			mResponseListener.onResponse(false, mRequestID, null);
			return t.a(new o(e));  
		}  
	}  

	public interface MyResponse {
		void onResponse(boolean suc, int requestId, String content);
	}

}
