/*
 * Interprets the answer to a join request and drives the join. Failures raise "join_timeout" for a
 * 400 with error "timeout", and "event_error" otherwise. Answer "reject" raises "join_rejected",
 * and any unknown answer raises "join_error". On "accept" it raises "join_accepted", then either
 * joins the callee directly through client.doJoin or, when switch_mcu is set, first calls the
 * returned mcu and lets JoinRequestResponseListener finish the join.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the answer to a join request.
 *
 *    sessionId: 房间号
 *    masterId:  房主ID
 *    optParam: 其他参数
 */
class JoinResponseListener implements RTCResponseListener{
    final RTCClient client;
    final RTCEventListener eventCallback;
    final String sessionId;
    final boolean offerAudio;
    final boolean offerVideo;
    final JSONObject optParam;
    final String masterId;

    JoinResponseListener(RTCClient client, RTCEventListener eventCallback, String sessionId,
                         boolean offerAudio, boolean offerVideo, JSONObject optParam,
                         String masterId) {
        this.client = client;
        this.eventCallback = eventCallback;
        this.sessionId = sessionId;
        this.offerAudio = offerAudio;
        this.offerVideo = offerVideo;
        this.optParam = optParam;
        this.masterId = masterId;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        try {
            JSONObject json_msg = new JSONObject();
            // Only the failure events get the {"error_info": response} wrapper; the accept, reject
            // and unknown-answer events carry the response object itself.
            json_msg.put("error_info", (JSONObject) response);
            if (status != 100) {
                if (status ==  400 &&
                        ((JSONObject) response).optString("error", "").equals("timeout")) {
                    eventCallback.onEvent("join_timeout", json_msg);
                } else {
                    eventCallback.onEvent("event_error", json_msg);
                }
            } else if (((JSONObject) response).getString("answer").equals("reject")) {
                eventCallback.onEvent("join_rejected", response);
            } else if (((JSONObject) response).getString("answer").equals("accept")) {
                eventCallback.onEvent("join_accepted", response);
                if (((JSONObject) response).optBoolean("switch_mcu", false)) {
                    Log.i("RTCClient", "------------------ switch to call mcu--------------------");
                    // The mcu is called with the original media flags and optParam, and its answer
                    // goes to JoinRequestResponseListener, which reads the remaining join fields
                    // back from this object.
                    client._rtcsig.requestCalling(((JSONObject) response).getString("mcu_id"), sessionId,
                            offerAudio, offerVideo, optParam, client._token,
                            new JoinRequestResponseListener(this), 30000);
                } else {
                    // A direct join passes null as the mcu id, where the mcu path passes the mcu
                    // id both as callee and as mcu.
                    client.doJoin(((JSONObject) response).getString("callee_id"),
                            masterId, sessionId,
                            ((JSONObject) response).getString("session_type"),
                            null,
                            offerAudio, offerVideo,
                            eventCallback);
                }
            } else {
                eventCallback.onEvent("join_error", response);
            }
        } catch (JSONException e) {
            // A missing "answer", "mcu_id", "callee_id" or "session_type" ends here without any
            // event being raised.
            e.printStackTrace();
        }
    }}
