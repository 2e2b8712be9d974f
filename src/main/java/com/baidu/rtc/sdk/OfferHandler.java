/*
 * Answers an offer from a remote peer. It looks up the session and the sender's peer connection,
 * sets the offer as that connection's remote description and asks the connection to create an
 * answer. An unknown session or a missing peer connection emits "event_error". No connection is
 * created here for an unknown sender.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

class OfferHandler implements RTCEventListener {
    final RTCClient rtcClient;

    OfferHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject sdpInfo = (JSONObject)data;
            String from = sdpInfo.getString("from");
            String sessionId = sdpInfo.getString("session_id");
            JSONObject offerSdpInfo = sdpInfo.getJSONObject("offer_sdp");
            SessionInfo sessionInfo;
            if((sessionInfo = this.rtcClient._session_list.get(sessionId)) == null) {
                this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'_offer: session is not exsit\'}"));
            } else {
                PeerConnectionClient peerConnection;
                if((peerConnection = this.rtcClient.getPC(sessionId, from)) == null) {
                    this.rtcClient.emit("event_error", this.rtcClient.NewJSONObject("{\'error_info\': \'create peer connection failed!\'}"));
                } else {
                    // The "type" string maps to an SDP type through its canonical form, for
                    // example "offer".
                    SessionDescription sdp = new SessionDescription(   SessionDescription.Type
                                                                            .fromCanonicalForm(offerSdpInfo.getString("type"))
                                                                            , offerSdpInfo.getString("sdp"));
                    // The remote offer must be set before createAnswer, because WebRTC builds the
                    // answer against the remote description.
                    peerConnection.setRemoteDescription(sdp);
                    peerConnection.createAnswer();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
