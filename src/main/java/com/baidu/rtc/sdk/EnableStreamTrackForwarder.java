/*
 * Re-emits an incoming enable-stream-track event from the client as "enable_streamtrack", with its
 * data untouched.
 */
package com.baidu.rtc.sdk;

class EnableStreamTrackForwarder implements RTCEventListener {
    final RTCClient rtcClient;

    EnableStreamTrackForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient.emit("enable_streamtrack", data);
    }
}
