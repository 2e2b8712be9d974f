package com.baidu.rtc.sdk;

class RTCClient$14 implements RTCEventListener {
    final RTCClient rtcClient;

    RTCClient$14(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        // Sends the signalling user_online event on to listeners unchanged.
        this.rtcClient.emit("user_online", data);
    }

}
