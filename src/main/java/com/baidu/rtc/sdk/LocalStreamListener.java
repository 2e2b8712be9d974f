/*
 * Adapts the peer connection's local stream callbacks to the event callback. A new stream is sent
 * as "local_stream_created", and an error message is sent as "stream_create_error" wrapped in
 * {"error_info": msg}. Closing a stream raises nothing.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * Reports local stream creation and errors to the event callback.
 */
class LocalStreamListener implements PeerConnectionClient.LocalStreamEvent {
    final RTCClient client;
    final RTCEventListener eventCallback;

    LocalStreamListener(RTCClient client, RTCEventListener eventCallback) {
        this.client = client;
        this.eventCallback = eventCallback;
    }

    public void onCreateLocalStream(MediaStream localStream) {
        // eventCallback may be null; events are then dropped instead of throwing.
        if (eventCallback != null)
            eventCallback.onEvent("local_stream_created", localStream);
    }

    public void onCloseLocalStream() {
    }

    public void onLocalStreamError(String msg) {
        JSONObject json_msg;
        try {
            json_msg = new JSONObject();
            json_msg.put("error_info", msg);
            if (eventCallback != null)
                eventCallback.onEvent("stream_create_error", json_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
