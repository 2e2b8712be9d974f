/*
 * Implements a Volley POST request that reads the reply as UTF-8, URL-decodes it and lets Gson
 * turn it into an object of the class given at construction. Volley calls parseNetworkResponse and
 * then either deliverResponse or deliverError. Both report through the one ResponseListener
 * callback, which gets a RESPONSE_STATUS_CODE value, the parsed object or null, and an error
 * string. Failures are classified by the simple class name of the VolleyError.
 */
package com.baidu.idl.ocrapi.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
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
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 基于volley的POST请求基类，返回的JSON解析为结果对象
 *
 * @param <K> 请求的POST Body类型
 * @param <T> 得到的结果对象
 */
public abstract class RequestBase<K, T> extends Request<T> {

    /**
     * Gson fills the fields of this class whose names match keys in the reply JSON.
     */
    protected Class<T> mClazz;     // 针对Response生成T的对象需要
    protected K mPostParams;     // post提交的body
    protected ResponseListener<T> mListener;

    protected Map<String, String> mParams = null;

    public RequestBase(String url, K postparams, Class<T> clazz,
                       ResponseListener<T> listener) {
        // The Volley error listener is null because deliverError is overridden to report failures
        // through mListener.
        super(Method.POST, url, null);
        this.mListener = listener;
        this.mPostParams = postparams;
        this.mClazz = clazz;
        // Replies are not written to the Volley cache, so each request goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {

        return mParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] data = super.getBody();
        Log.e("TTT", new String(data, Charset.forName("utf-8")));
        return data;
    }

    /**
     * 解析JSON
     */
    public T onParse(String responseJsonString)
            throws ResponseContentError, JsonSyntaxException,
            UnsupportedEncodingException {
        Log.d("TTT", responseJsonString);
        Gson gson = new Gson();
        // The text is URL-decoded before parsing, so escapes such as %22 become quotes and '+'
        // becomes a space before Gson sees it.
        return gson.fromJson(
                URLDecoder.decode(responseJsonString, "UTF-8"),
                mClazz);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null) {
            // The message joins the error's localized message and its simple class name, e.g. a
            // TimeoutError with no message gives "null+TimeoutError".
            mListener.onResponse(genErrorCode(error), null,
                    error.getLocalizedMessage() + "+" + error.getClass().getSimpleName());
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(RESPONSE_STATUS_CODE.NORMAL, response, null);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            Log.d("response", "response" + jsonString);
            T ret = onParse(jsonString);
            result = Response.success(ret,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (ResponseContentError netError) {
            // Passed through unchanged, so genErrorCode reports it as status 8.
            result = Response.error(netError);
        } catch (Exception e) {
            e.printStackTrace();
            result = Response.error(new VolleyError(e));
        }

        return result;
    }

    /**
     * Matches the exact simple class name, not inheritance: a NoConnectionError gives 3 although
     * it extends NetworkError, and a name not in ErrorName gives -1.
     */
    protected int genErrorCode(VolleyError error) {

        int ret = -1;
        ErrorName eName;
        try {
            eName = ErrorName.valueOf(error.getClass().getSimpleName());
        } catch (IllegalArgumentException e) {
            // 未知的错误类型
            return ret;
        }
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
            default:
                ret = -1;
                break;

        }
        return ret;
    }

    /**
     * Values passed as errorType to the listener; 0 is success, and -1, which has no constant
     * here, means an unrecognized error class.
     */
    public interface RESPONSE_STATUS_CODE {
        int NORMAL = 0;
        int ERROR_TYPE_GENERIC = 1;
        int ERROR_TYPE_NETWORK = 2;
        int ERROR_TYPE_NOCONNECTION = 3;
        int ERROR_TYPE_PARSEJSON = 4;
        int ERROR_TYPE_SERVERSIDE = 5;
        int ERROR_TYPE_TIMEOUT = 6;
        int ERROR_TYPE_AUTHFAILURE = 7;
        int ERROR_TYPE_RESPONSE_LOGIC = 8;

    }

    public interface BODY_CONTENT_TYPE {
        String JSON = "application/json";
        String FORM = "application/x-www-form-urlencoded";
    }

    private static final String DEFAULT_CHARSET = "charset=UTF-8";

    // 常量名须与错误类的简单类名一致
    private enum ErrorName {
        VolleyError,
        AuthFailureError,
        NetworkError,
        NoConnectionError,
        ParseError,
        ServerError,
        TimeoutError,
        ResponseContentError,
    }

}
