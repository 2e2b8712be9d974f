/*
 * Names the analytics events the app reports. onEvent forwards each event with one string
 * parameter to the statistics service, logging it first at debug level so reports can be traced in
 * logcat.
 */
package com.baidu.liteduapp.util;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

public class MtjUtils {
    private static final String TAG = MtjUtils.class.getSimpleName();

    /**
     * These three separate how a feature was triggered: by voice, by a press or by a button.
     */
    public static final String EVENT_USE_FEATURE_VIA_VOICE = "event_use_feature_via_voice";
    public static final String EVENT_USE_FEATURE_VIA_PRESS = "event_use_feature_via_press";
    public static final String EVENT_USE_FEATURE_VIA_BUTTON = "event_use_feature_via_button";


    public static final String EVENT_HUMAN_RECOGNIZE = "event_human_recognize";
    public static final String EVENT_CAPTION_RESULT = "event_caption_result";
    public static final String EVENT_SHITU_RESULT = "event_shitu_result";


    public static void onEvent(Context context, String event, String param) {
        Log.d(TAG, "onEvent : " + event + ", " + param);
        StatService.onEvent(context, event, param);
    }
}
