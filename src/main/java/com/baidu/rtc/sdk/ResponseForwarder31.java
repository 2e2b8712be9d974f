/*
 * Lets RTCClient see each response first while still knowing which caller-supplied listener
 * belongs to it; code, data, msg and extra are not altered.
 */
package com.baidu.rtc.sdk;

class ResponseForwarder31 implements RTCResponseListener {
    final RTCClient rtcClient;
    /**
     * Assigned once; unlike NullCallbackResponseForwarder, which sends null, this stored listener
     * goes with every response.
     */
    final RTCResponseListener responseCallback;

    ResponseForwarder31(RTCClient rtcClient, RTCResponseListener responseCallback) {
        this.rtcClient = rtcClient;
        this.responseCallback = responseCallback;
    }

    @Override
    public void onResponse(int code, Object data, String msg, int extra) {
        // Sends a response and the stored caller callback on to RTCClient.onResponse.
        this.rtcClient.onResponse(code, data, msg, extra, this.responseCallback);
    }

}
