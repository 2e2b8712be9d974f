package com.baidu.rtc.sdk;

import java.util.TimerTask;

/**
 * Periodically sends a tick to the signaling server.
 */
class TickTask extends TimerTask{
    final RTCClient client;

    TickTask(RTCClient client) {
        this.client = client;
    }

    /**
     * Sends the current token on each run, and replies go to the default callback.
     */
    public void run() {
        client._rtcsig.sendTick(client._token, client._defaultResCb);
    }}
