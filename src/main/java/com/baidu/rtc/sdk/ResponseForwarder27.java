/*
 * Pairs one caller-supplied listener with the client, so each response reaches
 * RTCClient.onResponse with code, data, msg and extra unchanged.
 */
package com.baidu.rtc.sdk;

class ResponseForwarder27 implements RTCResponseListener {
    final RTCClient rtcClient;
    /**
     * Final and set only in the constructor, so every response from this forwarder carries the
     * same listener, where NullCallbackResponseForwarder passes null.
     */
    final RTCResponseListener responseCallback;

    ResponseForwarder27(RTCClient rtcClient, RTCResponseListener responseCallback) {
        this.rtcClient = rtcClient;
        this.responseCallback = responseCallback;
    }

    /**
     * Sends a response to RTCClient.onResponse together with the caller's callback.
     */
    public void onResponse(int code, Object data, String msg, int extra) {
        this.rtcClient.onResponse(code, data, msg, extra, this.responseCallback);
    }
}
