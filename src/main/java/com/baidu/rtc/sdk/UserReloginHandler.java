/*
 * On a relogin event, disconnects _rtcsig first, so listeners get user_relogin only after the
 * disconnect.
 */
package com.baidu.rtc.sdk;

class UserReloginHandler implements RTCEventListener {
    final RTCClient rtcClient;

    UserReloginHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient._rtcsig.disconnect();
        this.rtcClient.emit("user_relogin", data);
    }
}
