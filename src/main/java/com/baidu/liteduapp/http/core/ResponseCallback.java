/*
 * Base callback whose generic argument is read back at runtime. This tells ApiClient whether to
 * hand over raw text or a Gson-parsed object. onError by default logs the message and shows a
 * short toast.
 */
package com.baidu.liteduapp.http.core;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallback<T> {
	private static final String TAG = "HttpResponseListener";
	//T an Class,get the generic class which extends `ResponseCallback`

	public  Class getDataClass(){
		Type superClass = getClass().getGenericSuperclass();
		// This cast requires a subclass that names its type argument directly, such as an
		// anonymous new ResponseCallback<Foo>(){}.
		Type[] typeArgs = ( (ParameterizedType) superClass ).getActualTypeArguments();
		if(typeArgs!=null&&typeArgs.length>0){
			return (Class) ( (ParameterizedType) superClass ).getActualTypeArguments()[0];
		}
		return String.class;
	}

	public abstract void onSuccess(T response);

	public void onError(Context context, int errno, String errMsg) {
		try {
			Log.i(TAG, errMsg);
			Toast.makeText(context, "Error : " + errMsg, Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
