/*
 * On a closed connection, this stops and clears the client's tick timer, marks the client as
 * neither connected nor logged in, and then reports "connection_close" to the callback.
 */
package com.baidu.rtc.sdk;

class ConnectionCloseHandler implements RTCEventListener {
   final RTCClient rtcClient;
   final RTCEventListener eventCallback;

   ConnectionCloseHandler(RTCClient rtcClient, RTCEventListener eventCallback) {
      this.rtcClient = rtcClient;
      this.eventCallback = eventCallback;
   }

   public void onEvent(String name, Object data) {
      if(this.rtcClient._tickTimer != null) {
         this.rtcClient._tickTimer.cancel();
         // Clearing the field lets a repeated close skip the cancel at the null check above.
         this.rtcClient._tickTimer = null;
      }

      this.rtcClient._connected = false;
      this.rtcClient._logined = false;
      if(this.eventCallback != null) {
         this.eventCallback.onEvent("connection_close", data);
      }

   }
}
