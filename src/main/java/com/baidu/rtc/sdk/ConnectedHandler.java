/*
 * Handles the connect event: it marks the client connected, then either resumes the saved session
 * through fastLoginEx or tells the app connection_open.
 */
package com.baidu.rtc.sdk;

class ConnectedHandler implements RTCEventListener {
   final RTCClient rtcClient;
   final RTCEventListener eventCallback;

   ConnectedHandler(RTCClient rtcClient, RTCEventListener eventCallback) {
      this.rtcClient = rtcClient;
      this.eventCallback = eventCallback;
   }

   public void onEvent(String name, Object data) {
      this.rtcClient._connected = true;
      // With a saved uid and token the session is resumed first, and connection_reopen replaces
      // connection_open.
      if(this.rtcClient._my_uid != null && this.rtcClient._token != null) {
         // FastLoginResponseHandler turns the answer into connection_reopen, with logined true or
         // false.
         this.rtcClient.fastLoginEx(this.rtcClient._my_uid, "keep_session", this.rtcClient._token, new FastLoginResponseHandler(this));
      } else if(this.eventCallback != null) {
         // With no eventCallback the connect is not reported.
         this.eventCallback.onEvent("connection_open", data);
      }

   }
}
