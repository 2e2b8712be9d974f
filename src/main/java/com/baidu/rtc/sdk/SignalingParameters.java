/*
 * Immutable bundle of negotiation settings for a session: the remote id, session id, ICE servers,
 * peer connection constraints and whether media streams and a data channel are enabled. Every
 * field is final and set once by the constructor.
 */
package com.baidu.rtc.sdk;

import java.util.List;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

/**
 * RTC session negotiation parameters
 */
public class SignalingParameters {
    public final List<PeerConnection.IceServer> iceServers;
    public final MediaConstraints pcConstraints;
    public final String remoterId;
    public final String sessionId;
    public final boolean enableMediaStream;
    public final boolean enableDatachannel;
    
    /**
     * The two ids come first here, unlike the field order, and the list and constraints are stored
     * as passed, not copied.
     */
    public SignalingParameters(String remoterId, String sessionId, 
    							List<PeerConnection.IceServer> iceServers,
    							MediaConstraints pcConstraints,
    							boolean enableMediaStream, boolean enableDatachannel) {
        this.iceServers = iceServers;
        this.pcConstraints = pcConstraints;
        this.remoterId = remoterId;
        this.sessionId = sessionId;
        this.enableMediaStream = enableMediaStream;
        this.enableDatachannel = enableDatachannel;
    }
}
