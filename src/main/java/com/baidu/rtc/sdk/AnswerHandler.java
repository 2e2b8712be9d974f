/*
 * Handles an answer to an offer. It reads the answer description, the sender and the session id
 * from the packet, finds that sender's peer connection in the session and gives it the answer as
 * its remote description. When no such peer connection exists, it emits "event_error" instead. If
 * a field is missing, the JSONException is printed and the packet is dropped.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

class AnswerHandler implements RTCEventListener {
    final RTCClient rtcClient;

    AnswerHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            // data must be a JSONObject, which must hold "answer_sdp", "from" and "session_id".
            JSONObject sdp_pkg = (JSONObject)data;
            JSONObject sdpInfo = sdp_pkg.getJSONObject("answer_sdp");
            String from = sdp_pkg.getString("from");
            String sessionId = sdp_pkg.getString("session_id");
            PeerConnectionClient peerConnection;
            if ((peerConnection = this.rtcClient.getPC(sessionId, from)) == null) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'create peer connection failed!\'}"));
            } else {
                // The "type" string maps to an SDP type through its canonical form, for example
                // "answer".
                SessionDescription answerSdp = new SessionDescription( SessionDescription.Type
                                                                                    .fromCanonicalForm(sdpInfo.getString("type"))
                                                                                    , sdpInfo.getString("sdp"));
                peerConnection.setRemoteDescription(answerSdp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
