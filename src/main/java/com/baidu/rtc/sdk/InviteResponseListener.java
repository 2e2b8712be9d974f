/*
 * Turns the callee's answer to an invitation into events and, on acceptance, builds the media
 * path. Status 100 with answer "reject" or "accept" raises the matching event, and any other
 * answer raises "invitation_error". Failed requests raise "invitation_timeout" or "event_error".
 * After an accept without switch_mcu, a PeerConnectionClient is created for the remoter and
 * registered in ssnInfo, and a sub session is started whose InviteSubSessionResponseListener then
 * creates the offer.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the callee's answer to an invitation and sets up the peer connection on accept.
 */
class InviteResponseListener implements RTCResponseListener{
    final RTCClient client;
    final RTCEventListener eventCallback;
    final String calleeId;
    final JSONObject optParam;
    final String sessionId;
    final SessionInfo ssnInfo;
    final boolean offerAudio;
    final boolean offerVideo;

    InviteResponseListener(RTCClient client, RTCEventListener eventCallback, String calleeId,
                           JSONObject optParam, String sessionId, SessionInfo ssnInfo,
                           boolean offerAudio, boolean offerVideo) {
        this.client = client;
        this.eventCallback = eventCallback;
        this.calleeId = calleeId;
        this.optParam = optParam;
        this.sessionId = sessionId;
        this.ssnInfo = ssnInfo;
        this.offerAudio = offerAudio;
        this.offerVideo = offerVideo;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        try {
            // One {"error_info": response} wrapper is built up front and reused for every event
            // except the peer connection failure.
            JSONObject json_msg = new JSONObject();
            json_msg.put("error_info", (JSONObject) response);
            if (status != 100) {
                // Only a 400 whose "error" field is "timeout" counts as a timeout; optString with
                // the default "" keeps a missing field from throwing.
                if (status == 400 && ((JSONObject) response).optString("error", "").equals("timeout")) {
                    eventCallback.onEvent("invitation_timeout", json_msg);
                } else {
                    eventCallback.onEvent("event_error", json_msg);
                }
            } else {
                // getString throws JSONException when "answer" is missing; the catch below then
                // prints the trace and raises no event.
                if (((JSONObject) response).getString("answer").equals("reject")) {
                    eventCallback.onEvent("invitation_rejected", json_msg);
                } else if (((JSONObject) response).getString("answer").equals("accept")) {
                    eventCallback.onEvent("invitation_accepted", json_msg);
                    // With switch_mcu true, only "invitation_accepted" is raised and no peer
                    // connection is made here.
                    if (!((JSONObject) response).optBoolean("switch_mcu", false)) {
                        String remoterID = calleeId;
                        // For a SIP phone call the remote id is the dialled number, not the callee
                        // id. An optParam without "call_type" is an ordinary call.
                        if (optParam != null) {
                            String call_type = optParam.optString("call_type");
                            if (call_type != null && call_type.equals("sip_phone")) {
                                //拨打普通电话号码
                                remoterID = optParam.getString("phone_number");
                            }
                        }
                        // The media and ssnHasDC flags are derived from the session type, so the
                        // connection's setup follows the kind of session that was created.
                        PeerConnectionClient pc = new PeerConnectionClient(
                                new SignalingParameters(remoterID,
                                        sessionId,
                                        client._iceServers,
                                        client._pcConstraints,
                                        client.ssnHasMedia(ssnInfo.getType()),
                                        client.ssnHasDC(ssnInfo.getType())),
                                new PCEvent(client, remoterID, sessionId));
                        if (pc == null) {
                            eventCallback.onEvent("event_error", client.NewJSONObject("{'error_info': 'create peer connection failed!!'}"));
                        } else {
                            // Registered before the sub session request is sent; a failed sub
                            // session leaves it registered, because
                            // InviteSubSessionResponseListener only raises an error.
                            ssnInfo.addRemoter(remoterID, pc);
                            client._rtcsig.startSubSession(remoterID, sessionId, client._token,
                                    new InviteSubSessionResponseListener(this, pc));
                        }
                    }
                } else {
                    eventCallback.onEvent("invitation_error", json_msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }}
