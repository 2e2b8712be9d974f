/*
 * Passes a connection timeout on to the given callback as "connection_timeout", with the event's
 * data unchanged, whatever name it arrived under. If the callback is null, the event is dropped.
 */
package com.baidu.rtc.sdk;

class ConnectTimeoutHandler implements RTCEventListener {
   final RTCClient rtcClient;
   final RTCEventListener eventCallback;

   ConnectTimeoutHandler(RTCClient rtcClient, RTCEventListener eventCallback) {
      this.rtcClient = rtcClient;
      this.eventCallback = eventCallback;
   }

   public void onEvent(String name, Object data) {
      if(this.eventCallback != null) {
         this.eventCallback.onEvent("connection_timeout", data);
      }

   }
}
