/*
 * Final step of a join redirected to an mcu. When the mcu call request returns status 100 and
 * "accept", the client joins using the mcu id as both callee and mcu, plus the session id, master
 * id, media flags and callback saved in JoinResponseListener. Any other result sends the raw
 * response as "event_error".
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins through the mcu once it has accepted the call request.
 */
class JoinRequestResponseListener implements RTCResponseListener{
    final JoinResponseListener join;

    JoinRequestResponseListener(JoinResponseListener join) {
        this.join = join;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        try {
            if ((status == 100) &&
                    ((JSONObject) response).getString("answer").equals("accept")) {
                join.client.doJoin(((JSONObject) response).getString("mcu_id"),
                        join.masterId,
                        join.sessionId,
                        ((JSONObject) response).getString("session_type"),
                        ((JSONObject) response).getString("mcu_id"),
                        join.offerAudio, join.offerVideo, join.eventCallback);
            } else {
                join.eventCallback.onEvent("event_error", response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }}
