/*
 * Re-emits every event it receives on the client as user_online, passing the payload on unchanged.
 */
package com.baidu.rtc.sdk;

class UserOnlineForwarder implements RTCEventListener {
    final RTCClient rtcClient;

    UserOnlineForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient.emit("user_online", data);
    }

}
