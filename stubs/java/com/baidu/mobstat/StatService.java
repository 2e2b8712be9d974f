/*
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService): events go to the
 * log instead of the statistics service.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public final class StatService {
    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label " + label);
    }
}
