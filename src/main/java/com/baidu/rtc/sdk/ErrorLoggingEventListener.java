/*
 * Writes event_error reports to the Android log under the tag RTCClient.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorLoggingEventListener implements RTCEventListener {
    final RTCClient rtcClient;

    ErrorLoggingEventListener(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        // Default listener: only event_error is logged, with its error_info; all other events are
        // ignored.
        if(event.equals("event_error")) {
            try {
                // A missing error_info throws JSONException, which is printed as a stack trace and
                // not logged under the tag.
                Log.e("RTCClient", "[event_error] info: "
                        + ((JSONObject)data).getString("error_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
