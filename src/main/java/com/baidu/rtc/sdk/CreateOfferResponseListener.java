/*
 * Waits for a signaling response, then either starts an offer on the given peer connection with
 * the stored audio and video flags (status 100) or sends {"error_info": response} to the event
 * callback as "event_error" (any other status).
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a failed request as an error event, otherwise creates the offer with the given media.
 */
class CreateOfferResponseListener implements RTCResponseListener{
    final RTCClient client;
    final RTCEventListener eventCallback;
    final PeerConnectionClient pc;
    final boolean offerAudio;
    final boolean offerVideo;

    CreateOfferResponseListener( RTCClient client, RTCEventListener eventCallback, PeerConnectionClient pc, boolean offerAudio, boolean offerVideo) {
        this.client = client;
        this.eventCallback = eventCallback;
        this.pc = pc;
        this.offerAudio = offerAudio;
        this.offerVideo = offerVideo;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        if (status != 100) {
            JSONObject json_msg;
            try {
                json_msg = new JSONObject();
                // The cast expects a failed response to be a JSONObject or null; another type
                // throws ClassCastException, which the JSONException catch does not handle.
                json_msg.put("error_info", (JSONObject) response);
                eventCallback.onEvent("event_error", json_msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The third argument is false here, while the ICE restart path passes true.
            pc.createOffer(offerAudio, offerVideo, false);
        }
    }}
