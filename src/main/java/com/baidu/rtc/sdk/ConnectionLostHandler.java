/*
 * Treats a lost connection the same way as a close. The tick timer is cancelled and cleared, the
 * connected and logged-in flags are set to false, and the callback receives "connection_close"
 * rather than a separate lost event.
 */
package com.baidu.rtc.sdk;

class ConnectionLostHandler implements RTCEventListener {
    final RTCClient rtcClient;
    final RTCEventListener eventCallback;

    ConnectionLostHandler(RTCClient rtcClient, RTCEventListener eventCallback) {
        this.rtcClient = rtcClient;
        this.eventCallback = eventCallback;
    }

    public void onEvent(String event, Object data) {
        if(this.rtcClient._tickTimer != null) {
            this.rtcClient._tickTimer.cancel();
            this.rtcClient._tickTimer = null;
        }

        this.rtcClient._connected = false;
        this.rtcClient._logined = false;
        RTCEventListener eventCallback;
        if((eventCallback = this.eventCallback) != null) {
            eventCallback.onEvent("connection_close", data);
        }

    }
}
