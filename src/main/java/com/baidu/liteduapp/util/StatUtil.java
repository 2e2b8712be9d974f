/*
 * Logs each analytics event locally, then reports its event id and label to the StatService
 * analytics library.
 */
package com.baidu.liteduapp.util;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

public class StatUtil {
	
	private static final String TAG = StatUtil.class.getSimpleName();
	
	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent : " + eventId + ", " + label);
		StatService.onEvent(context, eventId, label);
	}

}
