/*
 * Gives a remote ICE candidate to the peer connection that the packet's sender has in that
 * session. The candidate is built from its media id, media line index and candidate line. With no
 * matching peer connection, it is only logged and dropped.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

class CandidateHandler implements RTCEventListener {
    final RTCClient rtcClient;

    CandidateHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject candidatePkg = (JSONObject)data;
            String from = candidatePkg.getString("from");
            String sessionId = candidatePkg.getString("session_id");
            JSONObject candidateInfo = candidatePkg.getJSONObject("candidate");
            // All three candidate fields are required. If one is missing, the handler throws
            // before the lookup, so nothing is added.
            IceCandidate candidate = new IceCandidate(candidateInfo.getString("sdpMid")
                    , candidateInfo.getInt("sdpMLineIndex")
                    , candidateInfo.getString("candidate"));
            PeerConnectionClient peerConnection;
            if((peerConnection = this.rtcClient.getPC(sessionId, from)) != null) {
                peerConnection.addRemoteIceCandidate(candidate);
            } else {
                Log.e("RTCClient", "_candidate  can not find peerconnection!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
