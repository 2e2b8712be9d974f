package com.baidu.rtc.sdk;

class RTCClient$25 implements RTCEventListener {
    final RTCClient rtcClient;

    RTCClient$25(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        // The signalling link is disconnected before listeners hear user_relogin.
        this.rtcClient._rtcsig.disconnect();
        this.rtcClient.emit("user_relogin", data);
    }
}
