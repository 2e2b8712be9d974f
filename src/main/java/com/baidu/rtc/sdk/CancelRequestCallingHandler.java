/*
 * Handles a caller cancelling a pending call. Unless this client is the session's master, the
 * session is removed from the client's session list. In every case the packet is passed on as
 * "cancel_request_calling".
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class CancelRequestCallingHandler implements RTCEventListener {
    final RTCClient rtcClient;

    CancelRequestCallingHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject packet = (JSONObject)data;
            String sessionId = packet.getString("session_id");

            if (this.rtcClient._session_list.get(sessionId) != null
                    && !this.rtcClient._session_list.get(sessionId).getMasterID().equals(this.rtcClient._my_uid)) {
                this.rtcClient._session_list.remove(sessionId);
            }

            // This emit also runs when the session id is unknown.
            this.rtcClient.emit("cancel_request_calling", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
