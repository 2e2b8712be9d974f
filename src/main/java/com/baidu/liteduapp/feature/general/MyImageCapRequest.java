/*
 * A Volley POST request that sends one "content" form field to an image-caption service. It
 * reports back through MyResponse with a success flag, the caller's request ID and the caption
 * text. parseNetworkResponse decodes the body using the charset named in the headers.
 * deliverResponse then parses that JSON into MyImageCapResponse with a shared Gson and decides
 * success.
 */
package com.baidu.liteduapp.feature.general;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MyImageCapRequest extends Request<String> {
	private static Gson sGson;
	private Map<String, String> mParams = new HashMap<String, String>();  
	private int mRequestID;
	private MyResponse mResponseListener;

	public static final String SUC_WORD = "ok";

	private static String CAPTION_URL_ENG = "http://10.73.232.35:8594/search/api";
	private static String CAPTION_URL_CHN = "http://203.0.113.30:8081/imagecaption.php";

	/**
	 * This flag is read only in the constructor, so changing it affects only requests created
	 * afterwards.
	 */
	public static boolean sIsForChinese = false;
	/**
	 * 获取Gson对象
	 */
	public static Gson getGson() {
		// The Gson instance is created on first use and then shared by all requests.
		if (null == sGson) {
			sGson = new Gson();
		}

		return sGson;
	}


	public MyImageCapRequest(int method, String content, int requestID, Response.ErrorListener listener, MyResponse response){
		super(Method.POST, 
				sIsForChinese? CAPTION_URL_CHN : CAPTION_URL_ENG, 
						listener);
		// With null content the field is left out, and an empty form is posted.
		if (content != null) {
			mParams.put("content", content);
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
			Response.error(new VolleyError("response is null"));   
		Log.d(GeneralFeature.TAG, "imagecap res " + (imgResponse != null ? imgResponse.getAnswer() : null));
		// Success needs status "ok" and a top score above -3, e.g. -2.5 passes while -3 fails.
		// getScore gives -100 when there is no answer, so an empty answer list always counts as
		// failure.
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
	protected Response<String> parseNetworkResponse(NetworkResponse response) {   
		try {   
			Log.d(GeneralFeature.TAG, HttpHeaderParser.parseCharset(response.headers));
			String jsonString = null;  
			// Missing body data tells the listener of failure right here and returns null.
			if (response.data != null) {
				jsonString = new String(response.data,  
						HttpHeaderParser.parseCharset(response.headers));  
			} else {
				Log.d(GeneralFeature.TAG, "NetworkResponse is null");
				mResponseListener.onResponse(false, mRequestID, null);
				return null;
			}
			return Response.success(jsonString,  
					HttpHeaderParser.parseCacheHeaders(response));  
		} catch (UnsupportedEncodingException e) {  
			// An unsupported charset also reports failure before the Volley error is returned.
			mResponseListener.onResponse(false, mRequestID, null);
			return Response.error(new ParseError(e));  
		}  
	}  

	public interface MyResponse {
		void onResponse(boolean suc, int requestId, String content);
	}

}
