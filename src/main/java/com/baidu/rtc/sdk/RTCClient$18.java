package com.baidu.rtc.sdk;

class RTCClient$18 implements RTCEventListener {
    final RTCClient rtcClient;

    RTCClient$18(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        // Sends miss_calling on to listeners with the data unchanged.
        this.rtcClient.emit("miss_calling", data);
    }

}
