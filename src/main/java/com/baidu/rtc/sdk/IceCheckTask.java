/*
 * Timer task that watches one remoter's peer connection in one session and asks for an ICE restart
 * when signaling is connected but ICE is not. Each run looks the connection up again, and once it
 * is gone the task cancels itself and tells the client to stop checking. isRequesting blocks new
 * requests until IceRestartResponseListener clears it; that listener also cancels this task after
 * any status-100 answer.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import java.util.TimerTask;

import org.webrtc.PeerConnection;

/**
 * Periodically checks the ICE connection of a remoter and requests an ICE restart when needed.
 */
class IceCheckTask extends TimerTask{
    /**
     * Package-visible so IceRestartResponseListener can clear it when an answer arrives.
     */
    boolean isRequesting = false;
    final String sessionId;
    final String remoterId;
    final RTCClient client;
    /**
     * Limits a hard restart to rebuilding the peer connection once per task, even across repeated
     * requests.
     */
    private boolean pcRestarted = false;

    IceCheckTask(RTCClient client, String ssn_id, String remoter_id) {
        this.client = client;
        this.sessionId = ssn_id;
        this.remoterId = remoter_id;
    }

    public void run() {
        PeerConnectionClient pc = client.getPC(sessionId, remoterId);
        if (pc == null) {
            cancel();
            client.stopCheckIceConnStatus(sessionId, remoterId);
        } else {
            Log.i("RTCClient", "[ICE checking] ice connection status. isRequesting: " + isRequesting + " isConnected: " +
                    client.isConnected() + " getConnDurationMs: " + client._rtcsig.getConnDurationMs()
                    + " iceStatus: " + pc.iceConnectionState);
            // 如果是已连接状态，且ice状态不对，则尝试重新ICE
            if (!isRequesting && client.isConnected() &&
                    client._rtcsig.getConnDurationMs() > 500 && client._rtcsig.getConnDurationMs() < 10000 &&
                    ((pc.iceConnectionState != PeerConnection.IceConnectionState.CONNECTED))) {
                // Reached only when signaling has been connected for more than 500 and less than
                // 10000, for example not at 300 or 12000, and ICE is not CONNECTED.
                Log.i("RTCClient", "Restart  ICE ..... (" + client._iceRestartType + ")");
                isRequesting = true;
                // ICE重启时，如果重启类型是hard_restart 并且还没有重启PC，就重启PC
                if (client._iceRestartType.equals("hard_restart") && !pcRestarted) {
                    Log.i("RTCClient", "Restart  PeerConnection ...");
                    pc.RestartPeerConnection();
                    pcRestarted = true;
                }
                // The same pc goes to the response listener, which uses its initiator flag to
                // decide whether this side makes the new offer.
                client.requestIceRestart(remoterId, sessionId, pc.isInitiator(), client._iceRestartType, new IceRestartResponseListener(this, pc));
            }
        }
    }}
