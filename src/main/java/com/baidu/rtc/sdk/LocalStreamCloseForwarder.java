/*
 * Reports only the closing of a local stream, as "local_stream_closed" with null data, to the
 * given callback. Stream creation and stream errors are ignored, and a null callback drops the
 * close as well.
 */
package com.baidu.rtc.sdk;

import org.webrtc.MediaStream;

class LocalStreamCloseForwarder implements PeerConnectionClient.LocalStreamEvent {
   final RTCClient rtcClient;
   final RTCEventListener eventCallback;

   LocalStreamCloseForwarder(RTCClient rtcClient, RTCEventListener eventCallback) {
      this.rtcClient = rtcClient;
      this.eventCallback = eventCallback;
   }

   public void onCloseLocalStream() {
      if(this.eventCallback != null) {
         this.eventCallback.onEvent("local_stream_closed", null);
      }

   }

   public void onCreateLocalStream(MediaStream localstream) {
   }

   public void onLocalStreamError(String error) {
   }
}
