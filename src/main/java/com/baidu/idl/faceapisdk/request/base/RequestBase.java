/*
 * Sends each request as an HTTP POST through Volley. The K object in mPostParams is turned into a
 * JSON body by JSONUtil, and the UTF-8 reply is parsed into an instance of mClazz by onParse.
 * Volley drives the steps: it calls getBody and getBodyContentType to send, then
 * parseNetworkResponse off the main thread, then deliverResponse or deliverError. Both of those
 * report to the one ResponseListener with a status code. Failures become RESPONSE_STATUS_CODE
 * values according to the simple class name of the VolleyError. Subclasses pass the URL, body
 * object and result class to a constructor and may override getBody or onParse.
 */
package com.baidu.idl.faceapisdk.request.base;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 获取http数据请求的接口基类
 * @param <K> 参数
 * @param <T> 返回
 */
public abstract class RequestBase<K,T> extends Request<T> {
	
	/**
	 * 如果是string的data数据格式是post方式就是url编码格式，
	 * 如果是json就是raw"，
	 * 如果是文件上传就是form格式
	 */
	public interface BODY_CONTENT_TYPE{
		/** 用来发json格式的POST参数 */
		public static final String JSON = "application/json";
		/** 用来发普通的KV格式的POST参数 */
		public static final String FORM = "application/x-www-form-urlencoded";
	}
	
	/**
	 * Status codes passed to ResponseListener.onResponse: NORMAL on success, otherwise the code
	 * genErrorCode picks from the error's class name, or -1 for a class not listed.
	 */
	public interface RESPONSE_STATUS_CODE{
		/** VOLLEY的通用错误 */
		public static final int ERROR_TYPE_GENERIC=1;
		/** 网络错误 */
		public static final int ERROR_TYPE_NETWORK=2;
		/** 没有网络连接错误 */
		public static final int ERROR_TYPE_NOCONNECTION=3;
		/** 解析结果出错 */
		public static final int ERROR_TYPE_PARSEJSON=4;
		/** 服务器侧的错误 */
		public static final int ERROR_TYPE_SERVERSIDE=5;
		/** 超时 */
		public static final int ERROR_TYPE_TIMEOUT=6;
		/** 验证错误 */
		public static final int ERROR_TYPE_AUTHFAILURE=7;
		
		/** 逻辑响应错误 */
		
		public static final int ERROR_TYPE_RESPONSE_LOGIC=8;
		
		/** 正常 */
		public static final int NORMAL=0;
	}
	
	/** 默认的字符编码 */
	private static final String DEFAULT_CHARSET = "charset=UTF-8";
	
	/** 用来设定POST方法中的参数,要注意确保BODY_CONTENT_TYPE是正确的Content-Type */
	protected K mPostParams;
	
	/** 请求参数 */
	protected Map<String, String> mParams=null;
	
	/** 数据返回后的监听器，由子类构造基类的方法传入 */
	protected ResponseListener<T> mListener;
	
	/** T对象的Class */
	protected Class<T> mClazz;
	
	/**
	 * 构造方法
	 * @param url 请求的url
	 * @param clazz 最终的用来容纳解析结果的Java对象的Class
	 * @param listener 数据返回后的监听器
	 */
	public  RequestBase(String url,Class<T> clazz,ResponseListener<T> listener) {
		// The method is always POST. The error listener is null because deliverError is overridden
		// and reports errors through mListener instead.
		super(Method.POST, url, null);
		mListener=listener;
		mPostParams=null;
		mClazz=clazz;
		// 禁用缓存
		this.setShouldCache(false);
		// The timeout is 20000 ms with one retry and a backoff multiplier of 1.0, so the retry
		// also waits 20 s and one request can take about 40 s before it fails.
		setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
	}
	/**
	 * 构造方法，带有POST方法中需要传递的参数
	 * @param url 请求的url
	 * @param postparams POST方法中需要传递的参数
	 * @param clazz 最终的用来容纳解析结果的Java对象的Class
	 * @param listener 数据返回后的监听器
	 */
	public  RequestBase(String url,K postparams,Class<T> clazz,ResponseListener<T> listener) {
		// Same setup as the other constructor, but the body object is given up front.
		super(Method.POST, url, null);
		mListener=listener;
		mPostParams=postparams;
		mClazz=clazz;
		setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		// 禁用缓存
		this.setShouldCache(false);
	}
	
	/**
	 * 动态设定POST请求的参数
	 * @param postparams
	 */
	public void setPostParams(K postparams){
		// The body is serialized only when Volley calls getBody, so whatever is set here before
		// the request is sent is what goes out.
		mPostParams=postparams;
	}
	
	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// With no post object the request carries no body at all.
		if(mPostParams==null){
			return null;
		}
		// Gson writes the object's fields, private ones included, as JSON and leaves out fields
		// that are null.
		String raw = JSONUtil.toString(mPostParams);
		Log.e("TTT","body : "+raw);
		return raw.getBytes();
	}
	
	/**
	 * 加工原始的响应结果，原始的响应解析为设定的响应Class的对象。可由调用方重载，以实现自己的响应数据加工
	 * @param str 响应的字符串内容
	 * @return 加工后的响应对象
	 */
	public T onParse(String str) throws ResponseContentError, JsonSyntaxException, UnsupportedEncodingException {
		Gson gson = new Gson();
		// The whole response text is URL-decoded before Gson reads it. Percent escapes become
		// characters, a literal '+' becomes a space, and a malformed escape throws
		// IllegalArgumentException.
		return gson.fromJson(URLDecoder.decode(str, "UTF-8"), mClazz);
	}
	
	@Override
	/**
	 * 请求体的内容类型：JSON，UTF-8编码
	 */
	public String getBodyContentType() {
		super.getBodyContentType();
		return BODY_CONTENT_TYPE.JSON + "; " + DEFAULT_CHARSET;
	}
	
	/**
	 * 当响应出错时候回调的方法
	 */
	@Override
	public void deliverError(VolleyError error) {
		if(mListener!=null){
			// errMsg joins the message and the error's class name with a plus sign; a timeout with
			// a null message gives "null+TimeoutError".
			mListener.onResponse(genErrorCode(error), null, error.getLocalizedMessage()+"+"+error.getClass().getSimpleName());
		}
	}
	
	/**
	 * 正确响应之后回调的方法
	 */
	@Override
	protected void deliverResponse(T response) {
		if(mListener!=null){
			// Success always reports NORMAL (0) with the parsed object and a null message.
			mListener.onResponse(RESPONSE_STATUS_CODE.NORMAL, response, null);
		}
	}
	
	/**
	 * 真正去解析响应的方法，一旦执行就立即解析响应内容，解析完成后将会调用deliverResponse来进行回调。
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the response headers declare.
			String str  =new String(response.data,"UTF-8");
			Log.d("response", "response" + str);
			T t = onParse(str);
			// Cache headers are still parsed, although the constructors turn caching off.
			return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Wrapped as ParseError, which genErrorCode turns into code 4.
			return Response.error(new ParseError(e));
		} catch (ResponseContentError e){
			// Caught before the general Exception so it reaches deliverError unwrapped and yields
			// code 8.
			return Response.error(e);
		} catch (Exception e){
			e.printStackTrace();
			// Anything else, including Gson's JsonSyntaxException, is wrapped in a plain
			// VolleyError, so a malformed JSON reply reports code 1, not 4.
			return Response.error(new VolleyError(e));
		}
	}
	
	/**
	 * Each constant must spell a Volley error class's simple name exactly, because genErrorCode
	 * looks them up with valueOf.
	 */
	private enum ErrorName{VolleyError,AuthFailureError,NetworkError,NoConnectionError,ParseError,ServerError,TimeoutError,ResponseContentError}
	
	/**
	 * 根据VolleyError类型返回对应的错误码
	 * @param error
	 * @return
	 */
	protected int genErrorCode(VolleyError error){
		ErrorName eName;
		try {
			// This matches the exact runtime class name, so a subclass with a different name, even
			// one extending TimeoutError, finds no constant and yields -1.
			eName = ErrorName.valueOf(error.getClass().getSimpleName());
		} catch (IllegalArgumentException e) {
			// 未知的错误类型
			return -1;
		}
		switch(eName){
			case VolleyError: return RESPONSE_STATUS_CODE.ERROR_TYPE_GENERIC;
			case AuthFailureError: return RESPONSE_STATUS_CODE.ERROR_TYPE_AUTHFAILURE;
			case NetworkError: return RESPONSE_STATUS_CODE.ERROR_TYPE_NETWORK;
			case NoConnectionError: return RESPONSE_STATUS_CODE.ERROR_TYPE_NOCONNECTION;
			case ParseError: return RESPONSE_STATUS_CODE.ERROR_TYPE_PARSEJSON;
			case ServerError: return RESPONSE_STATUS_CODE.ERROR_TYPE_SERVERSIDE;
			case TimeoutError: return RESPONSE_STATUS_CODE.ERROR_TYPE_TIMEOUT;
			case ResponseContentError: return RESPONSE_STATUS_CODE.ERROR_TYPE_RESPONSE_LOGIC;
			default:return -1;
		}
	}
}
