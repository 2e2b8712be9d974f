/*
 * Starts an offer once a signaling request succeeds. Status 100 calls createOffer with no
 * arguments on the stored peer connection, and any other status sends {"error_info": response} to
 * the event callback as "event_error".
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a failed request as an error event, otherwise starts the offer.
 */
class OfferResponseListener implements RTCResponseListener{
    final RTCClient client;
    final RTCEventListener eventCallback;
    final PeerConnectionClient pc;

    OfferResponseListener(RTCClient client, RTCEventListener eventCallback, PeerConnectionClient pc) {
        this.client = client;
        this.eventCallback = eventCallback;
        this.pc = pc;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        if (status != 100) {
            try {
                JSONObject json_msg = new JSONObject();
                json_msg.put("error_info", (JSONObject) response);
                eventCallback.onEvent("event_error", json_msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike CreateOfferResponseListener, no media flags are passed, so
            // PeerConnectionClient's no-argument createOffer decides them.
            pc.createOffer();
        }
    }}
