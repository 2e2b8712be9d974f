/*
 * Re-emits every event it receives on the client as user_offline, passing the payload on
 * unchanged.
 */
package com.baidu.rtc.sdk;

class UserOfflineForwarder implements RTCEventListener {
    final RTCClient rtcClient;

    UserOfflineForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient.emit("user_offline", data);
    }

}
