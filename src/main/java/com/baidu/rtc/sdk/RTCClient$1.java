package com.baidu.rtc.sdk;

/**
 * Sends responses to RTCClient.onResponse with no caller callback to notify.
 */
class RTCClient$1 implements RTCResponseListener {
    final RTCClient rtcClient;

    RTCClient$1(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onResponse(int code, Object data, String msg, int extra) {
        this.rtcClient.onResponse(code, data, msg, extra, (RTCResponseListener)null);
    }
}
