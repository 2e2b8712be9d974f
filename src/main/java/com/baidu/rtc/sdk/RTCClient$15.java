package com.baidu.rtc.sdk;

class RTCClient$15 implements RTCEventListener {
    final RTCClient rtcClient;

    RTCClient$15(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        // Sends the signalling user_offline event on to listeners unchanged.
        this.rtcClient.emit("user_offline", data);
    }

}
