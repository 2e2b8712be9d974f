/*
 * Answers a peer's request to restart ICE on a session. The peer connection is found by session
 * and sender. Two options decide what happens: "initiator" (default "me") and "action_type"
 * (default "hard_restart"). A hard restart rebuilds the peer connection; any other action only
 * resets the local stream. When initiator is "you", this side accepts and then creates a fresh
 * offer itself, but it rejects a soft restart unless its connection is the initiator. Otherwise it
 * restarts as asked and accepts, without creating an offer.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class IceRestartRequestHandler implements RTCEventListener {
    final RTCClient rtcClient;

    IceRestartRequestHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject restartInfo = (JSONObject)data;
            String from = restartInfo.getString("from");
            String fromSig = restartInfo.getString("from_sig_id");
            String sessionId = restartInfo.getString("session_id");
            JSONObject optionInfo = restartInfo.getJSONObject("options");
            String initiator = optionInfo.optString("initiator", "me");
            String optAction = optionInfo.optString("action_type", "hard_restart");
            PeerConnectionClient peerConnection = this.rtcClient.getPC(sessionId, from);
            if (peerConnection == null) {
                Log.e("RTCClient", "_request_ice_restart: wrong event param");
                // An unknown connection is rejected back to the sender and also reported as an
                // error.
                this.rtcClient.answerIceRestart(from, sessionId, fromSig, "reject", this.rtcClient._defaultResCb);
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_request_ice_restart: wrong event param\'}"));
            } else if (initiator.equals("you")) {
                if (optAction.equals("hard_restart")) {
                    // The accept is sent before the rebuild and before the new offer.
                    this.rtcClient.answerIceRestart(from, sessionId, fromSig, "accept", this.rtcClient._defaultResCb);
                    peerConnection.RestartPeerConnection();
                    peerConnection.createOffer(true, true, true);
                } else {
                    // A soft restart with initiator "you" is accepted only when this side's
                    // connection is the initiator.
                    if (peerConnection.isInitiator()) {
                        this.rtcClient.answerIceRestart(from, sessionId, fromSig, "accept", this.rtcClient._defaultResCb);
                        peerConnection.resetLocalStream();
                        peerConnection.createOffer(true, true, true);
                    } else {
                        Log.e("RTCClient", "_request_ice_restart: you are not initiator");
                        this.rtcClient.answerIceRestart(from, sessionId, fromSig, "reject", this.rtcClient._defaultResCb);
                        this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_request_ice_restart: you are not initiator\'}"));
                    }
                }
            } else {
                if (optAction.equals("hard_restart")) {
                    peerConnection.RestartPeerConnection();
                } else {
                    peerConnection.resetLocalStream();
                }
                // In this branch the accept follows the local restart, and this side creates no
                // offer.
                this.rtcClient.answerIceRestart(from, sessionId, fromSig, "accept", this.rtcClient._defaultResCb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
