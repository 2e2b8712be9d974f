/*
 * Re-emits the incoming miss-calling event from the client as "miss_calling", passing its data on
 * unchanged.
 */
package com.baidu.rtc.sdk;

class MissCallingForwarder implements RTCEventListener {
    final RTCClient rtcClient;

    MissCallingForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient.emit("miss_calling", data);
    }

}
