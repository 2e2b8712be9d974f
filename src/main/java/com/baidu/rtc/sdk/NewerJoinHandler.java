/*
 * Handles a member joining a session. When the session is unknown, it only emits "event_error".
 * Otherwise, for an MCU session, for this client itself, or for a member that already has a peer
 * connection, the member is only recorded with a null connection. Anyone else is called through
 * the client with the default event callback. In both of these cases the packet is then re-emitted
 * as "newer_join".
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class NewerJoinHandler implements RTCEventListener {
    final RTCClient rtcClient;

    NewerJoinHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject newerInfo = (JSONObject)data;
            String uid = newerInfo.getString("user_id");
            String sessionId = newerInfo.getString("session_id");
            String uname = newerInfo.getString("uname");
            SessionInfo sessionInfo;
            if ((sessionInfo = this.rtcClient._session_list.get(sessionId)) == null) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\':\'_newer_join:  session is not exist\'}"));
            } else {
                if (sessionInfo.isMcuSession() || uid.equals(this.rtcClient._my_uid) || this.rtcClient.getPC(sessionId, uid) != null) {
                    sessionInfo.addRemoter(uid, null);
                } else  {
                    this.rtcClient.calling(uid, sessionId, this.rtcClient._defaultEventCb);
                }
                this.rtcClient.emit("newer_join", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
