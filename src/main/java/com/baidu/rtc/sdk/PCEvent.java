/*
 * Passes one peer connection's callbacks on to its RTCClient, tagged with the remote peer and
 * session ids fixed at construction. Local SDP and ICE candidates go out through the client's
 * signalling object, using the client's token and default response callback. Stream, data-channel
 * and error callbacks become JSON events emitted by the client. ICE connect and disconnect stop
 * and start the client's connection-status check for this session and peer. A JSONException is
 * printed and the event is dropped.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.SessionDescription;

class PCEvent implements PeerConnectionClient.PeerConnectionEvents {
   final RTCClient rtcClient;
   private String remoter_id = null;
   private String session_id = null;

   public PCEvent(RTCClient rtcClient, String remoter_id, String session_id) {
      this.rtcClient = rtcClient;
      this.remoter_id = remoter_id;
      this.session_id = session_id;
   }

   /**
    * Emits "remote_stream_created" with the ids, the audio and video track counts and the stream
    * label. The event is sent only when the session is in the client's session list and its type
    * is not "data"; an unknown session id drops it silently.
    */
   public void onAddRemoteStream(MediaStream stream) {
      try {
         JSONObject object = new JSONObject();
         object.put("remoter_id", this.remoter_id);
         object.put("session_id", this.session_id);
         object.put("audio_tracks", stream.audioTracks.size());
         object.put("video_tracks", stream.videoTracks.size());
         object.put("label", stream.label());
         if(this.rtcClient._session_list.get(this.session_id) != null && !this.rtcClient._session_list.get(this.session_id).getType().equals("data")) {
            Log.i("RTCClient", "========== remote_stream_created label:" + stream.label());
            this.rtcClient.emit("remote_stream_created", object);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Adds the ids to the given object in place and re-emits it under the given name. A payload
    * that is not a JSONObject throws ClassCastException, which the catch here does not handle.
    */
   public void onDataChannelEvent(String name, Object data) {
      try {
         JSONObject object = (JSONObject)data;
         object.put("remoter_id", this.remoter_id);
         object.put("session_id", this.session_id);
         this.rtcClient.emit(name, object);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * The candidate's SDP line is sent under the key "candidate", next to sdpMid and sdpMLineIndex.
    */
   public void onIceCandidate(IceCandidate candidate) {
      try {
         JSONObject object = new JSONObject();
         object.put("sdpMid", candidate.sdpMid);
         object.put("sdpMLineIndex", candidate.sdpMLineIndex);
         object.put("candidate", candidate.sdp);
         this.rtcClient._rtcsig.sendCandidate(this.remoter_id, this.session_id, object, this.rtcClient._token, this.rtcClient._defaultResCb);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   public void onIceConnected() {
      Log.i("RTCClient", "===============ICE connected================");
      // Ends the status check that onIceDisconnected started for this same session and peer.
      this.rtcClient.stopCheckIceConnStatus(this.session_id, this.remoter_id);
   }

   public void onIceDisconnected() {
      Log.w("RTCClient", "===============ICE disconnected===============");
      this.rtcClient.startCheckIceConnStatus(this.session_id, this.remoter_id);
   }

   public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
      Log.i("RTCClient", "===============ICE onIceGatheringChange================:" + state);
   }

   /**
    * isOffer decides whether the description goes out as an offer or as an answer; "type" carries
    * the SDP type's canonical form.
    */
   public void onLocalDescription(SessionDescription sdp, boolean isOffer) {
      try {
         JSONObject object = new JSONObject();
         object.put("type", sdp.type.canonicalForm());
         object.put("sdp", sdp.description);
         if(isOffer) {
            this.rtcClient._rtcsig.sendOffer(this.remoter_id, this.session_id, object, this.rtcClient._token, this.rtcClient._defaultResCb);
         } else {
            this.rtcClient._rtcsig.sendAnswer(this.remoter_id, this.session_id, object, this.rtcClient._token, this.rtcClient._defaultResCb);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   public void onPeerConnectionClosed() {
      Log.i("RTCClient", "===============PeerConnection Closed===============");
   }

   /**
    * Unlike the other events, "event_error" carries only the description and no peer or session
    * ids.
    */
   public void onPeerConnectionError(String desc) {
      Log.e("RTCClient", "===============PeerConnection Error===============:" + desc);

      try {
         JSONObject object = new JSONObject();
         object.put("error_info", desc);
         this.rtcClient.emit("event_error", object);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Uses the same session and "data"-type gate as onAddRemoteStream, so create and leave events
    * come in matching pairs.
    */
   public void onRemoveRemoteStream() {
      try {
         JSONObject object = new JSONObject();
         object.put("remoter_id", this.remoter_id);
         object.put("session_id", this.session_id);
         if(this.rtcClient._session_list.get(this.session_id) != null && !this.rtcClient._session_list.get(this.session_id).getType().equals("data")) {
            this.rtcClient.emit("remote_stream_leave", object);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Only logged; nothing starts a new negotiation here.
    */
   public void onRenegotiationNeeded() {
      Log.i("RTCClient", "===============ICE onRenegotiationNeeded================");
   }

   public void onSignalingChange(PeerConnection.SignalingState state) {
      Log.i("RTCClient", "===============ICE onSignalingChange================:" + state);
   }
}
