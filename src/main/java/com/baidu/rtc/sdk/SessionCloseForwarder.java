/*
 * Re-emits every event it receives on the client as session_close, passing the payload on
 * unchanged.
 */
package com.baidu.rtc.sdk;

class SessionCloseForwarder implements RTCEventListener {
    final RTCClient rtcClient;

    SessionCloseForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient.emit("session_close", data);
    }

}
