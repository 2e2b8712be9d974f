/*
 * Re-emits an MCU video layout change from the client as "mcu_videolayout_change", passing the
 * data on as received.
 */
package com.baidu.rtc.sdk;

class McuVideoLayoutChangeForwarder implements RTCEventListener {
    final RTCClient rtcClient;

    McuVideoLayoutChangeForwarder(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        this.rtcClient.emit("mcu_videolayout_change", data);
    }

}
