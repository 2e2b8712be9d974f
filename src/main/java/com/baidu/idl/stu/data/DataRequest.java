/*
 * Volley request that turns a UTF-8 response body into an object of the class given at
 * construction. It reports every outcome to a DataResponseListener as a status code, the data and
 * a message. For GET, getUrl puts the parameters in the query string, and getParams also hands
 * them to Volley, which uses them as the form body for POST and PUT. parseNetworkResponse decodes
 * the body and calls onParseNetworkResponse. deliverResponse then maps a ResponseJsonData errno,
 * and deliverError maps the error class through genErrorCode.
 */
package com.baidu.idl.stu.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.android.common.logging.Log;
import com.baidu.idl.stu.data.listener.DataResponseListener;
import com.baidu.idl.stu.data.out.ResponseJsonData;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DataRequest<V> extends Request<V> {
	private DataResponseListener<V> mListener;
	private Map<String, String> mParamsMap;
	private Class<V> mDataClass;

	/**
	 * Creates a new data request.
	 *
	 * @param method
	 *            the HTTP method to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param listener
	 *            Listener to receive the JSON response
	 */
	public DataRequest(Class<V> dataClass, int method, String url, HashMap<String, String> paramsMap,
			DataResponseListener<V> listener) {
		// No Volley error listener is passed; errors reach mListener through the overridden
		// deliverError.
		super(method, url, null);
		mDataClass = dataClass;
		this.mParamsMap = paramsMap;
		mListener = listener;

		// Caching is off, and one retry is allowed. The first attempt waits 6000 ms and the retry
		// waits 6000 + 6000 * 0.2 = 7200 ms.
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(6000, // 6 秒
				1,
				0.2f));
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		// 仅在GET模式下使用
		if (url != null && getMethod() == Method.GET && mParamsMap != null) {
			if (mParamsMap.size() > 0) {
				// "a/b" becomes "a/b?k=v", "a/b?" becomes "a/b?k=v", and "a/b?x=1" becomes
				// "a/b?x=1&k=v". The base comes from super.getUrl() on each call, so repeated
				// calls return the same string instead of growing.
				int index = url.indexOf("?");
				String params = DataUrl.mapToUrlParams(mParamsMap);
				if (index < 0) {
					url += "?" + params;
				} else if (index == (url.length() - 1)) {
					url += params;
				} else {
					url += "&" + params;
				}
			}
		}
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParamsMap;
	}

	@Override
	public void deliverError(VolleyError error) {
		if (mListener != null) {
			Log.d("DataRequest", "error:" + error.toString());
			// The message joins the localized message, "+" and the class simple name; a
			// TimeoutError without a message gives "null+TimeoutError". The data is always null
			// here.
			mListener
					.onResponse(genErrorCode(error), null, error.getLocalizedMessage() + "+"
							+ error.getClass().getSimpleName());
		}
	}

	@Override
	protected void deliverResponse(V response) {
		if (mListener != null) {
			if (response == null) {
				mListener.onResponse(RESPONSE_STATUS_CODE.ERROR_TYPE_SERVERSIDE, response, "empty response error");
			} else if (response instanceof ResponseJsonData) {
				// Only ERROR_NO_SUCCESS counts as NORMAL, and ERROR_NO_POST_RESPONSE_EMPTY counts
				// as server-side. Every other errno is a logic error. The response is passed along
				// in each case.
				int errno = ((ResponseJsonData) response).errno;
				switch (errno) {
				case ResponseJsonData.ERROR_NO_SUCCESS:
					mListener.onResponse(RESPONSE_STATUS_CODE.NORMAL, response, null);
					break;
				case ResponseJsonData.ERROR_NO_INVALID_PARAM:
					mListener.onResponse(RESPONSE_STATUS_CODE.ERROR_TYPE_RESPONSE_LOGIC, response, "invalid param");
					break;
				case ResponseJsonData.ERROR_NO_POST_RESPONSE_EMPTY:
					mListener.onResponse(RESPONSE_STATUS_CODE.ERROR_TYPE_SERVERSIDE, response, "empty response");
					break;
				case ResponseJsonData.ERROR_NO_POST_RESPONSE_ERROR:
					mListener.onResponse(RESPONSE_STATUS_CODE.ERROR_TYPE_RESPONSE_LOGIC, response, "error response");
					break;
				default:
					mListener.onResponse(RESPONSE_STATUS_CODE.ERROR_TYPE_RESPONSE_LOGIC, response, "other error response");
					break;
				}
			} else {
				// Any other type, such as a String result, has no errno and counts as success.
				mListener.onResponse(RESPONSE_STATUS_CODE.NORMAL, response, null);

			}
		}
	}

	@Override
	protected Response<V> parseNetworkResponse(NetworkResponse response) {
		try {
			// Always decoded as UTF-8, whatever charset the headers declare.
			String jsonString = new String(response.data, "UTF-8");

            V theData;
            // 如果是String string 直接赋值
            if (mDataClass.getSimpleName().equals("String")) {
                theData = (V) jsonString;
            } else {
                theData = JsonUtil
                        .decode(jsonString, mDataClass);

            }
			// Runs during parsing, before deliverResponse, and only after decoding succeeded.
			mListener.onParseNetworkResponse(theData);

			return Response.success(theData, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) { // Json转换错误
			return Response.error(new ParseError(e));
		} catch (ResponseContentError e) {
			// ResponseContentError is already a VolleyError and passes through unchanged, so
			// genErrorCode maps it to ERROR_TYPE_RESPONSE_LOGIC. Any other exception, including
			// one from the listener call above, becomes a plain VolleyError and maps to
			// ERROR_TYPE_GENERIC.
			return Response.error(e);
		} catch (Exception e) { // Throwable->VolleyError
			return Response.error(new VolleyError(e));
		}
	}

	/**
	 * The error is looked up by class simple name. A VolleyError subclass whose name is not in
	 * ErrorName gives -1.
	 */
	protected int genErrorCode(VolleyError error) {
		int ret = -1;
		// 按异常类名查找对应的错误类型
		ErrorName eName;
		try {
			eName = ErrorName.valueOf(error.getClass().getSimpleName());
		} catch (IllegalArgumentException e) {
			// 未知的错误类型
			return ret;
		}
		// For example, a TimeoutError gives ERROR_TYPE_TIMEOUT, which is 6.
		switch (eName) {
		case VolleyError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_GENERIC;
			break;
		case AuthFailureError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_AUTHFAILURE;
			break;
		case NetworkError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_NETWORK;
			break;
		case NoConnectionError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_NOCONNECTION;
			break;
		case ParseError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_PARSEJSON;
			break;
		case ServerError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_SERVERSIDE;
			break;
		case TimeoutError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_TIMEOUT;
			break;
		case ResponseContentError:
			ret = RESPONSE_STATUS_CODE.ERROR_TYPE_RESPONSE_LOGIC;
			break;
		}
		return ret;
	}

	public interface BODY_CONTENT_TYPE {
		public static final String FORM = "application/x-www-form-urlencoded";
		public static final String JSON = "application/json";
	}

	public interface RESPONSE_STATUS_CODE {
		public static final int NORMAL = 0;
		public static final int ERROR_TYPE_GENERIC = 1;
		public static final int ERROR_TYPE_NETWORK = 2;
		public static final int ERROR_TYPE_NOCONNECTION = 3;
		public static final int ERROR_TYPE_PARSEJSON = 4;
		public static final int ERROR_TYPE_SERVERSIDE = 5;
		public static final int ERROR_TYPE_TIMEOUT = 6;
		public static final int ERROR_TYPE_AUTHFAILURE = 7;
		public static final int ERROR_TYPE_RESPONSE_LOGIC = 8;
	}

	/**
	 * Constant names must equal the error classes' simple names exactly, or valueOf in
	 * genErrorCode stops matching them.
	 */
	private enum ErrorName {
		VolleyError,
		AuthFailureError,
		NetworkError,
		NoConnectionError,
		ParseError,
		ServerError,
		TimeoutError,
		ResponseContentError    // 自定义异常
	}
}
