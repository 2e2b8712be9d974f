/*
 * Passes a response on to the client's own five-argument onResponse, with the same four values and
 * null as the fifth argument.
 */
package com.baidu.rtc.sdk;

class NullCallbackResponseForwarder implements RTCResponseListener {
    final RTCClient rtcClient;

    NullCallbackResponseForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onResponse(int code, Object data, String msg, int extra) {
        this.rtcClient.onResponse(code, data, msg, extra, null);
    }
}
