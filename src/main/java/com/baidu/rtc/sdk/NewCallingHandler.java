/*
 * Prepares for an incoming call. The packet must name a known session and this client as callee,
 * and the session must not be MCU; then the handler makes sure the caller has a peer connection in
 * that session. A new connection gets the caller id, the session id, the client's ICE servers and
 * connection constraints, and whether the session type carries media and a data channel. It also
 * gets a PCEvent bound to the caller and the session, and is then added to the session as a
 * remoter. Each failed check emits "event_error" with its own message.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class NewCallingHandler implements RTCEventListener {
    final RTCClient rtcClient;

    NewCallingHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject callingInfo = (JSONObject)data;
            String callerId = callingInfo.getString("caller_id");
            String calleeId = callingInfo.getString("callee_id");
            // All five fields are required; if one is missing, the packet is dropped through the
            // JSONException handler before any check.
            String masterId = callingInfo.getString("master_id");
            String sessionId = callingInfo.getString("session_id");
            String sessionType = callingInfo.getString("session_type");
            SessionInfo sessionInfo;
            if ((sessionInfo = this.rtcClient._session_list.get(sessionId)) == null) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_new_calling: session is not exsit\'}"));
            } else if (!calleeId.equals(this.rtcClient._my_uid)) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_new_calling pkg error\'}"));
            } else if (sessionInfo.isMcuSession()) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_new_calling: mcu session can not enter here!\'}"));
            } else {
                // An existing connection for this caller is kept as it is, so a repeated call
                // packet builds no second connection.
                PeerConnectionClient peerConnection = this.rtcClient.getPC(sessionId, callerId);
                if (peerConnection == null) {
                    peerConnection = new PeerConnectionClient(new SignalingParameters(
                            callerId
                            , sessionId
                            , this.rtcClient._iceServers
                            , this.rtcClient._pcConstraints
                            , this.rtcClient.ssnHasMedia(sessionType)
                            , this.rtcClient.ssnHasDC(sessionType))
                            , new PCEvent(this.rtcClient, callerId, sessionId));
                    if (peerConnection == null) {
                        this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'create peer connection failed!\'}"));
                    } else {
                        sessionInfo.addRemoter(callerId, peerConnection);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
