/*
 * Handles a user leaving a session. It looks the session up by id, then either drops the leaving
 * remote user or, when the leaver is this client's own user, releases the whole session, and
 * finally re-emits the payload as user_leave. An unknown session id emits event_error instead, and
 * no user_leave follows.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class UserLeaveHandler implements RTCEventListener {
    final RTCClient rtcClient;

    UserLeaveHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject leaveInfo = (JSONObject)data;
            String leaver_id = leaveInfo.getString("user_id");
            String sessionId = leaveInfo.getString("session_id");
            String relatedId = leaveInfo.getString("related_ids");
            SessionInfo sessionInfo;
            if ((sessionInfo = this.rtcClient._session_list.get(sessionId)) == null) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_user_leave get session info error\'}"));
            } else {
                Log.e("RTCClient", "leaver_id:" + leaver_id + " my_id:" + this.rtcClient._my_uid);
                if (!leaver_id.equals(this.rtcClient._my_uid)) {
                    sessionInfo.removeRemoter(leaver_id);
                    // A media session with no remoters left is released and removed; sessions of
                    // other types stay listed even when empty.
                    if (sessionInfo.getRemoterNum() == 0 && sessionInfo.getType().contains("media")) {
                        sessionInfo.Release();
                        this.rtcClient._session_list.remove(sessionId);
                    }
                } else {
                    // The local user left, so the session ends whatever remoters remain.
                    sessionInfo.Release();
                    this.rtcClient._session_list.remove(sessionId);
                }

                this.rtcClient.emit("user_leave", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
