/*
 * Turns the response to a quick re-login into a "connection_reopen" event for the parent's
 * callback.
 */
package com.baidu.rtc.sdk;

class FastLoginResponseHandler implements RTCResponseListener {
   final ConnectedHandler parent;

   FastLoginResponseHandler(ConnectedHandler parent) {
      this.parent = parent;
   }

   public void onResponse(int statuCode, Object respnseObj, String err, int requestID) {
      // Only status 100 is reported as logined "true"; every other code reports "false". Nothing
      // is sent when the parent has no callback.
      if(statuCode != 100 && this.parent.eventCallback != null) {
         this.parent.eventCallback.onEvent("connection_reopen", this.parent.rtcClient.NewJSONObject("{\'logined\': \'false\'}"));
      } else if(this.parent.eventCallback != null) {
         this.parent.eventCallback.onEvent("connection_reopen", this.parent.rtcClient.NewJSONObject("{\'logined\': \'true\'}"));
      }

   }
}
