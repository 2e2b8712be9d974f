/*
 * Writes local stream events to the log under the "RTCClient" tag. Closing and creation are logged
 * as info lines, and a failed creation as an error line with its message. Nothing else is
 * notified.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.webrtc.MediaStream;

class LocalStreamLogger implements PeerConnectionClient.LocalStreamEvent {
    final RTCClient rtcClient;

    LocalStreamLogger(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onCloseLocalStream() {
        Log.i("RTCClient", "local_stream_closed");
    }

    @Override
    public void onCreateLocalStream(MediaStream stream) {
        Log.i("RTCClient", "local_stream_created");
    }

    @Override
    public void onLocalStreamError(String error) {
        Log.e("RTCClient", "stream_create_error: " + error);
    }
}
