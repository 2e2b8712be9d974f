/*
 * Wraps a signaling client and WebRTC peer connections behind one event-emitting API for an
 * Android app, covering the server connection, login, sessions, per-peer connections, local media
 * and video renderers. Raw signaling events reach onEvent and are re-emitted on the private
 * _innerEvent emitter. Handlers registered in connect turn them into public "event_*" emissions or
 * feed SDP and ICE data into the matching PeerConnectionClient. Login state (_connected, _logined,
 * _token, _my_uid) gates most request methods, which return -1 when it is missing and otherwise
 * forward to RTCSigClient with the token; replies pass through the five-argument onResponse, which
 * updates that state. Sessions sit in _session_list keyed by session id, and getPC finds a peer
 * connection by session id and user id through SessionInfo, so the expected call order is connect,
 * then a login once "event_connect" arrives, then session calls.
 */
package com.baidu.rtc.sdk;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioProcessor;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Extending EventEmitter lets the app subscribe to the public event names emitted here, and
 * implementing RTCEventListener lets the RTCSigClient built in the constructor hand its raw events
 * to onEvent.
 */
public class RTCClient  extends EventEmitter implements RTCEventListener{
    private static final String TAG = "RTCClient";

    /**
     * Set by the "__connected" handler and cleared on connect timeout, socket close and
     * disconnect; every login variant except register refuses to run while it is false.
     */
    boolean _connected;
    /**
     * Set in onResponse when a login-type request replies with code 100, and cleared on logout,
     * relogin, timeout, socket close and disconnect; most request methods return -1 while it is
     * false.
     */
    boolean _logined;
    /**
     * Filled from the login reply's "user_id"; _invite compares it with the session master, and
     * _join uses it as the key for this user's own peer connection.
     */
    String _my_uid;
    private String _my_uname;
    /**
     * Session token from the login reply, passed to RTCSigClient with every request made after
     * login and reset to null whenever login state is cleared.
     */
    String _token;
    /**
     * Copied as a plain string from the login reply's "token_expired_time" field.
     */
    private String _token_expired_time;
    /**
     * Copied into each PeerConnectionClient built by _invite and _join, so a change here affects
     * only connections created afterwards.
     */
    String _iceRestartType;
    /**
     * Created on the first successful login and cancelled and nulled on logout; the null check in
     * onResponse keeps repeated logins from stacking timers.
     */
    Timer _tickTimer;

    /**
     * Handed to every SignalingParameters built here; the constructor seeds it with one TURN
     * entry, and addIceServer and clearIceServers change it.
     */
    LinkedList<PeerConnection.IceServer> _iceServers ;
    /**
     * Peer-connection constraints shared by every connection this class creates; setPcConstraints
     * edits the same object in place.
     */
    MediaConstraints _pcConstraints;
    /**
     * Used by createLocalStream only when video is requested; setVideoConstraints edits it unless
     * the key is one of the codec preference names.
     */
    private MediaConstraints _videoConstraints;
    /**
     * Used by createLocalStream only when audio is requested, and edited by setAudioConstraints.
     */
    private MediaConstraints _audioConstraints;

    /**
     * Keeps the raw signaling names (prefixed with "_" or "__") on a separate emitter, so app
     * listeners on this object see only the translated public events.
     */
    private EventEmitter _innerEvent;
    /**
     * Created in the constructor with this client as its listener; request methods still check it
     * for null before use.
     */
    RTCSigClient _rtcsig;
    /**
     * Holds the view last passed to setView; the renderers below draw into it through
     * VideoRendererGui.
     */
    private GLSurfaceView _glView;

    /**
     * Maps the SDK's scaling enum to VideoRendererGui's; any value not listed falls back to
     * SCALE_ASPECT_FIT.
     */
    private VideoRendererGui.ScalingType InnerScalingType(RtcScalingType scalingType) {
        VideoRendererGui.ScalingType retScalingType;
        switch (scalingType) {
            case RTC_SCALE_ASPECT_FIT: {
                retScalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FIT;
                break;
            }
            case RTC_SCALE_ASPECT_FILL: {
                retScalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
                break;
            }
            case RTC_SCALE_FILL: {
                retScalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
                break;
            }
            default: {
                retScalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FIT;
                break;
            }
        }

        return retScalingType;
    }

    /**
     * Returns null instead of throwing when the text does not parse, after printing the stack
     * trace. Callers here pass single-quoted JSON literals, which the org.json parser accepts, so
     * a listener can still receive null if a literal is malformed.
     */
    final JSONObject NewJSONObject(String str) {
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Removes the first pair whose key matches and stops there. The break matters: size was read
     * once before the loop, so continuing after a removal would run the index past the shortened
     * list. setConstraints removes before it adds, so a key never appears twice through that path.
     */
    private void RemoveElmIfExist(List<MediaConstraints.KeyValuePair> mandatory, String key) {
        int size = mandatory.size();
        for (int i = 0; i < size; i++) {
            if (mandatory.get(i).getKey().equals(key)) {
                mandatory.remove(i);
                break;
            }
        }
    }

    /**
     * Maps session id to SessionInfo. It is filled by createSession, _join and doJoin, read by
     * getPC and the session methods, and released and cleared by destroy, which holds its lock
     * while doing so.
     */
    HashMap<String, SessionInfo> _session_list;

    /**
     * Holds one ICE-watch Timer per PeerConnectionClient; it is synchronized because each Timer's
     * own thread removes its entry while the caller's thread may be adding or removing others.
     */
    private Map<PeerConnectionClient, Timer> _iceCheckTimers;

    /**
     * Watches one peer connection every 2000 ms, with the first run immediate. Once getPC no
     * longer finds the connection, the task cancels itself and its Timer and drops the map entry.
     */
    final void startCheckIceConnStatus(String sessionId, String streamId) {
        // Does nothing when the session or peer is unknown, since no connection exists to watch.
        PeerConnectionClient pc = getPC(sessionId ,streamId);
        if (pc == null) return;
        // The offer and answer handlers both call this, so a repeated offer or answer for the same
        // connection must not start a second timer.
        if (_iceCheckTimers.get(pc) != null) return;
        Timer iceCheckTimer = new Timer();
        // The entry is stored before scheduling because the first run is immediate and may need to
        // find and remove it.
        _iceCheckTimers.put(pc, iceCheckTimer);
        iceCheckTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // nothing left to watch once the peer connection is gone
                if (getPC(sessionId, streamId) == null) {
                    // cancel() stops this task, and iceCheckTimer.cancel() ends the Timer's
                    // background thread; both are needed so the timer thread does not linger.
                    cancel();
                    _iceCheckTimers.remove(pc);
                    iceCheckTimer.cancel();
                }
            }
        }, 0, 2000);
    }

    /**
     * Needs the connection to still be findable; once the session is gone, getPC returns null and
     * this returns early, and the task's own getPC check ends the timer on its next run.
     */
    final void stopCheckIceConnStatus(String sessionId, String streamId) {
        PeerConnectionClient pc = getPC(sessionId ,streamId);
        if (pc == null) return;
        Timer iceCheckTimer = _iceCheckTimers.get(pc);
        if (iceCheckTimer == null) return;
        _iceCheckTimers.remove(pc);
        iceCheckTimer.cancel();
        Log.i(TAG, "IcecheckTimer stoped !");
    }

    /**
     * Treats code 100 as success, as every reply handler in this class does; any other code is
     * re-emitted publicly as "event_error" with the response as detail.
     */
    RTCResponseListener _defaultResCb = new RTCResponseListener() {
        @Override
        public void onResponse(int errCode, Object response, String from, int requestId) {
            if (errCode != 100) {
                emit("event_error", response);
            }
        }
    };

    /**
     * Emits "event_error" with an empty Object for every action except "event_file_received",
     * which is just logged.
     */
    RTCEventListener _defaultEventCb = new RTCEventListener() {
        @Override
        public void onEvent(String action, Object detail) {
            if (!action.equals("event_file_received")) {
                emit("event_error", new Object());
            } else {
                Log.i(TAG, "Recv File!");
            }
        }
    };

    /**
     * Returns false when no connection exists for this session and owner or when it has no remote
     * data channel.
     */
    public boolean sendFile(String ownerId, String sessionId, Object obj) {
        PeerConnectionClient pc = getPC(sessionId, ownerId);
        if (pc == null || pc.remoteDC == null) return false;

        return true;
    }

    public boolean sendRPCommand(String ownerId, String sessionId, String command) {
        PeerConnectionClient pc = getPC(sessionId, ownerId);
        if (pc == null || pc.remoteDC == null) return false;
        return true;
    }

    /**
     * The connection is looked up by the recipient's id, and the text goes out through that
     * connection's rtcData once a remote data channel exists; the return value reports only
     * whether those objects were present.
     */
    public boolean sendTextMessage(String fromUid, String toUid, String sessionId, String textMessage) {
        PeerConnectionClient pc = getPC(sessionId, toUid);
        if (pc == null || pc.remoteDC == null) return false;

        pc.rtcData.sendTextMessage(textMessage);

        return true;
    }

    public boolean sendDataStream(String toUid, String sessionId, Byte[] data_array) {
        getPC(sessionId, toUid);
        return false;
    }

    public boolean ackFileShare(String uid, String session, boolean bAccept, JSONObject oParam) {
        PeerConnectionClient pc = getPC(session, uid);
        if (pc == null) return false;
        return true;
    }

    /**
     * Sets up the signaling client, default ICE and media constraints and the peer connection
     * factory, and lowers both log levels to warnings. The event handlers that react to signaling
     * are not registered here; connect does that.
     */
    public RTCClient() {
        _rtcsig = new RTCSigClient(this, 5000);
        _my_uid = null;
        _my_uname = null;
        _iceRestartType = "hard_restart";
        _tickTimer = null;
        _session_list = new HashMap();
        _innerEvent = new EventEmitter();

        _iceServers = new LinkedList<>();
        // A plain HashMap would be touched from several Timer threads as ICE watches end, hence
        // the synchronized wrapper.
        _iceCheckTimers = Collections.synchronizedMap(new HashMap());
        // Seeds the ICE list with a single default TURN server; clearIceServers also removes this
        // entry.
        _iceServers.add(new PeerConnection.IceServer("turn:203.0.113.10:3478" , "webrtc", "TURN_PASSWORD"));

        _pcConstraints = new MediaConstraints();
        // DtlsSrtpKeyAgreement=true is the standard WebRTC constraint that asks for DTLS-SRTP key
        // negotiation on each peer connection.
        _pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        _videoConstraints = new MediaConstraints();
        _audioConstraints = new MediaConstraints();

        PeerConnectionClient.createPeerConnectionFactory();
        RTCLog.setLevel(RTCLog.LogLevel.RTC_WARNING);
        RTCLog.setInnerLevel(RTCLog.LogLevel.RTC_WARNING);
    }

    /**
     * Static, so it can run before any client exists; the arguments pass straight to
     * PeerConnectionClient.initializeAndroidGlobals.
     */
    public static void init(Object context, boolean initializeAudio, boolean initializeVideo,
                            boolean h264High, Object renderEGLContext) {

        PeerConnectionClient.initializeAndroidGlobals(context, initializeAudio, initializeVideo, h264High, renderEGLContext);
    }

    /**
     * Renderers created later by VideoRendererGui.create draw into the view registered here, so
     * call this before setting any local or remote render.
     */
    public void setView(final GLSurfaceView view) {
        this._glView = view;
        VideoRendererGui.setView(view, null);
    }

    /**
     * Replace semantics: any pair with this name is removed first, then one is added if value is
     * non-null, so passing null deletes the key. For example, two calls on "mandatory" with
     * "maxWidth" set to "640" and then "1280" leave a single pair maxWidth=1280. A type other than
     * "optional" or "mandatory" is logged as an error and changes nothing, and a null constraints
     * object returns at once.
     */
    private void setConstraints(MediaConstraints constraints, String constraintsType, String constraintsName, String value) {
        if (constraints == null) return;

        if (constraintsType.equals("optional")) {
            RemoveElmIfExist(constraints.optional, constraintsName);
            if (value != null) {
                constraints.optional.add(new MediaConstraints.KeyValuePair(constraintsName, value));
            }
        } else if (constraintsType.equals("mandatory")) {
            RemoveElmIfExist(constraints.mandatory, constraintsName);
            if (value != null) {
                constraints.mandatory.add(new MediaConstraints.KeyValuePair(constraintsName, value));
            }
        } else {
            Log.e(TAG, "Wrong MediaConstraints type: " + constraintsType);
        }

        Log.i(TAG, "--------------Update MediaConstraints ---------\n" + constraints.toString());
    }

    /**
     * Catches codec preference names before they reach the constraints. It returns true when it
     * consumed the name, and setVideoConstraints then skips setConstraints. The flags are static
     * on PeerConnectionClient, so they apply process-wide. For example, "preferVP8" with any value
     * sets bPreferVP8=true and bPreferH264=false and adds no constraint.
     */
    private boolean setPreferences(String constraintsName, String value) {
        boolean bRet = true;
        if ("preferH264".equals(constraintsName)) {
            PeerConnectionClient.bPreferH264 = true;
            PeerConnectionClient.bPreferVP8 = false;
        } else if ("preferVP8".equals(constraintsName)) {
            PeerConnectionClient.bPreferVP8 = true;
            PeerConnectionClient.bPreferH264 = false;
        } else if ("preferHW".equals(constraintsName)) {
            PeerConnectionClient.bPreferVP8 = false;
            PeerConnectionClient.bPreferH264 = true;
            // The value is parsed as an int here; a null or non-numeric value throws
            // NumberFormatException back to the caller of setVideoConstraints.
            PeerConnectionClient.setHwCodecMode(Integer.parseInt(value));
        } else {
            bRet = false;
        }


        return bRet;
    }

    /**
     * Audio keys are not screened by setPreferences, so names like "preferH264" become ordinary
     * audio constraints.
     */
    public void setAudioConstraints(String constraintsType, String constraintsName, String value) {
        setConstraints(_audioConstraints, constraintsType, constraintsName, value);
    }

    /**
     * The constraints type is ignored for the three preference names because setPreferences
     * returns before setConstraints runs.
     */
    public void setVideoConstraints(String constraintsType, String constraintsName, String value) {
        if (setPreferences(constraintsName, value)) return;

        setConstraints(_videoConstraints, constraintsType, constraintsName, value);
    }

    /**
     * Edits the same _pcConstraints object that _invite, _join, doJoin and calling hand to new
     * connections.
     */
    public void setPcConstraints(String constraintsType, String constraintsName, String value) {
        setConstraints(_pcConstraints, constraintsType, constraintsName, value);
    }

    /**
     * One local renderer is held statically by PeerConnectionClient. The first call creates it at
     * the given rectangle, which VideoRendererGui takes as percentages of the view, and later
     * calls move and rescale it. Mirroring is turned off in both paths.
     */
    public void setLocalRender(int left, int top, int width, int height,RtcScalingType scalingType) {
        VideoRenderer render = PeerConnectionClient.getLocalRender();
        if (render == null) {
            VideoRendererGui.YuvImageRenderer yuvRenderer = VideoRendererGui.create(left, top,
                    width, height, InnerScalingType(scalingType), false);
            render = new VideoRenderer(yuvRenderer);
            PeerConnectionClient.setLocalRender(render);
        } else {
            VideoRendererGui.update(render.getCallbacks(), left, top, width,
                    height, InnerScalingType(scalingType), false);
        }
    }

    /**
     * Unlike setLocalRender, an existing renderer is left exactly where it is; this only creates
     * one when none exists.
     */
    public void updateLocalRender(int left, int top, int width, int height,RtcScalingType scalingType) {
        VideoRenderer render = PeerConnectionClient.getLocalRender();
        if (render == null) {
            VideoRendererGui.YuvImageRenderer yuvRenderer = VideoRendererGui.create(left, top,
                    width, height, InnerScalingType(scalingType), false);
            render = new VideoRenderer(yuvRenderer);
            PeerConnectionClient.setLocalRender(render);
        }
    }

    /**
     * Keeps one renderer per media label on the connection for this session and user. If the
     * connection is missing, it logs the error, emits "event_error" with an error_info object, and
     * returns. Note the argument order uid then session, the reverse of updateRemoteRender.
     */
    public void setRemoteRender(String mediaLabel, String uid, String session, int left, int top, int width,
                                int height, RtcScalingType scalingType) {
        VideoRenderer render = null;
        PeerConnectionClient pc = getPC(session ,uid);
        if (pc != null) {
            render = pc.getRemoteRender(mediaLabel);
        } else {
            Log.e(TAG, "setRemoteRender can not find pc handle");
            emit("event_error",  NewJSONObject("{'error_info': 'setRemoteRender failed!'}"));
            return;
        }

        if (render == null) {
            VideoRendererGui.YuvImageRenderer yuvRenderer = VideoRendererGui.create(left, top,
                    width, height,  InnerScalingType(scalingType), false);
            render = new VideoRenderer(yuvRenderer);
            pc.setRemoteRender(mediaLabel, render);
        } else {
            VideoRendererGui.update(render.getCallbacks(), left, top, width,
                    height,  InnerScalingType(scalingType), false);
        }
    }

    /**
     * Returns silently when the connection is missing and never moves an existing renderer; only a
     * missing one is created.
     */
    public void updateRemoteRender(String mediaLabel, String sessionId, String uid, int left, int top, int width,
                                   int height, RtcScalingType scalingType) {
        VideoRenderer render = null;
        PeerConnectionClient pc = getPC(sessionId ,uid);
        if (pc == null) return;
        render = pc.getRemoteRender(mediaLabel);

        if (render == null) {
            VideoRendererGui.YuvImageRenderer yuvRenderer = VideoRendererGui.create(left, top,
                    width, height, InnerScalingType(scalingType), false);
            render = new VideoRenderer(yuvRenderer);
            pc.setRemoteRender(mediaLabel, render);
        }
    }

    /**
     * Attaches the processor to one renderer's callbacks through VideoRendererGui, so it acts on
     * that view's frames and not on the outgoing track.
     */
    public void addVideoTrackProcessor(VideoRenderer.Callbacks callback, VideoProcessor processor) {
        Log.i(TAG,"addVideoProcessor---------------------");
        VideoRendererGui.addVideoProcessor(callback, processor);
    }

    /**
     * Keyed by the same callbacks object that was given to addVideoTrackProcessor.
     */
    public void removeVideoTrackProcessor(VideoRenderer.Callbacks callback) {
        Log.i(TAG,"removeVideoProcessor---------------------");
        VideoRendererGui.removeVideoProcessor(callback);
    }

    /**
     * This and the audio processor methods below act on the first audio track of the shared local
     * stream. They return quietly when there is no stream, no audio track or a null track, so
     * create the local stream first.
     */
    public void addAudioTrackProcessor(AudioProcessor processor) {
        if (PeerConnectionClient.getLocalStream() == null) return;
        if (PeerConnectionClient.getLocalStream().audioTracks.size() == 0) return;
        AudioTrack audiotrack = PeerConnectionClient.getLocalStream().audioTracks.get(0);
        if (audiotrack == null) return;
        Log.i(TAG,"addAudioTrackProcessor---------------------");
        audiotrack.addProcessor(processor);
    }

    public void removeAudioTrackProcessor(AudioProcessor processor) {
        if (PeerConnectionClient.getLocalStream() == null) return;
        if (PeerConnectionClient.getLocalStream().audioTracks.size() == 0) return;
        AudioTrack audiotrack = PeerConnectionClient.getLocalStream().audioTracks.get(0);
        if (audiotrack == null) return;
        audiotrack.removeProcessor(processor);
    }

    /**
     * The native processor is identified by pcmKey, so removing it needs the same key string.
     */
    public void addAudioTrackNativeProcessor(String pcmKey) {
        if (PeerConnectionClient.getLocalStream() == null) return;
        if (PeerConnectionClient.getLocalStream().audioTracks.size() == 0) return;

        AudioTrack audiotrack = PeerConnectionClient.getLocalStream().audioTracks.get(0);
        if (audiotrack == null) return;
        Log.i(TAG,"addAudioTrackNativeProcessor---------------------");
        audiotrack.addNativeProcessor(pcmKey);
    }

    public void removeAudioTrackNativeProcessor(String pcmKey) {
        if (PeerConnectionClient.getLocalStream() == null) return;
        if (PeerConnectionClient.getLocalStream().audioTracks.size() == 0) return;

        AudioTrack audiotrack = PeerConnectionClient.getLocalStream().audioTracks.get(0);
        if (audiotrack == null) return;

        audiotrack.removeNativeProcessor(pcmKey);
    }

    /**
     * Passes the key and config text straight to the first local audio track; with no stream or
     * track nothing happens.
     */
    public void configAudioTrackProcessors(String key, String cfg) {
        if (PeerConnectionClient.getLocalStream() == null) return;
        if (PeerConnectionClient.getLocalStream().audioTracks.size() == 0) return;

        AudioTrack audiotrack = PeerConnectionClient.getLocalStream().audioTracks.get(0);
        if (audiotrack == null) return;

        audiotrack.configProcessors(key, cfg);
    }

    /**
     * The entry joins the list that later SignalingParameters receive, so it is in the list for
     * connections built after this call.
     */
    public void addIceServer(String uri, String userName, String password) {
        if (_iceServers != null)
            _iceServers.add(new PeerConnection.IceServer(uri, userName, password));
    }

    /**
     * Also removes the default TURN server added by the constructor; connections built afterwards
     * get an empty list unless servers are added again.
     */
    public void clearIceServers() {
        if (_iceServers != null)
            _iceServers.clear();
    }

    /**
     * Acts on the static capture in PeerConnectionClient, not on a particular session.
     */
    public void switchCamera() {
        PeerConnectionClient.switchCamera();
    }

    /**
     * Returns 0 when setEnabled reports success and -1 when there is no local stream, no audio
     * track, or setEnabled returns false; only the first audio track is touched.
     */
    public int enableAudioTrack() {
        if (PeerConnectionClient.getLocalStream() == null
                || PeerConnectionClient.getLocalStream().audioTracks.size() <= 0)
            return -1;

        return PeerConnectionClient.getLocalStream().audioTracks.get(0).setEnabled(true) ? 0 : -1;
    }

    /**
     * Same rules as enableAudioTrack, with the track disabled instead.
     */
    public int disableAudioTrack() {
        if (PeerConnectionClient.getLocalStream() == null
                || PeerConnectionClient.getLocalStream().audioTracks.size() <= 0)
            return -1;

        return PeerConnectionClient.getLocalStream().audioTracks.get(0).setEnabled(false) ? 0 : -1;

    }

    /**
     * Returns 0 on success and -1 when there is no local stream, no video track, or setEnabled
     * returns false; only the first video track is touched.
     */
    public int enableVideoTrack() {
        if (PeerConnectionClient.getLocalStream() == null
                || PeerConnectionClient.getLocalStream().videoTracks.size() <= 0)
            return -1;

        return PeerConnectionClient.getLocalStream().videoTracks.get(0).setEnabled(true) ? 0 : -1;
    }

    /**
     * Same rules as enableVideoTrack, with the track disabled instead.
     */
    public int disableVideoTrack() {
        if (PeerConnectionClient.getLocalStream() == null
                || PeerConnectionClient.getLocalStream().videoTracks.size() <= 0)
            return -1;

        return PeerConnectionClient.getLocalStream().videoTracks.get(0).setEnabled(false) ? 0 : -1;
    }

    /**
     * Registers every inner handler before calling _rtcsig.connect at the end, so no early
     * signaling event arrives before it can be handled. The callback receives only connect,
     * disconnect and socket-error notices; everything else goes to listeners on this object.
     */
    public void connect(String sigurl, RTCEventListener callback) {
        _innerEvent.on("__connected", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                // The flag is set before anything is emitted, so a listener that calls login from
                // "event_connect" passes the _connected check.
                _connected = true;
                emit("event_connect", new RTCConnectEvent(true));
                callback.onEvent("event_connect", NewJSONObject("{'result':true}"));
            }
        });
        // A timeout clears all login state and reports disconnect code -1 with the client-side
        // flag set true, both publicly and to the callback.
        _innerEvent.on("__connect_timeout", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                _connected = false;
                _logined = false;
                _my_uid = null;
                _my_uname = null;
                _token = null;

                emit("event_disconnect", new RTCDisconnEvent(-1, true));
                callback.onEvent("event_disconnect", NewJSONObject("{'client_disconn':true, 'disconn_code':-1}"));
            }
        });

        // Clears login state, then reads "code" from the JSON detail; if that field is missing,
        // the JSONException is caught and no disconnect event is emitted at all.
        _innerEvent.on("__socket_close", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                _connected = false;
                _logined = false;
                _my_uid = null;
                _my_uname = null;
                _token = null;
                JSONObject reason = (JSONObject) detail;

                try {
                    int errno = reason.getInt("code");
                    emit("event_disconnect", new RTCDisconnEvent(errno, false));
                    callback.onEvent("event_disconnect", NewJSONObject("{'client_disconn':false, 'disconn_code':" + errno + "}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Socket errors go only to connect's callback, not to public listeners.
        _innerEvent.on("__socket_error", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                callback.onEvent("event_error", detail);
            }
        });

        // ICE candidates are routed by "mcu_id" as the session id and "peer"."user_id" as the
        // remote user; a candidate for an unknown session or user is dropped.
        _innerEvent.on("_candidate", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                JSONObject candetail = (JSONObject) detail;
                String session = candetail.optString("mcu_id");
                String from = candetail.optJSONObject("peer").optString("user_id");

                PeerConnectionClient pc = getPC(session, from);
                if (pc != null) {
                    pc.receiveCandidate(candetail.optJSONObject("candidate"));
                }
            }
        });

        // After the offer is applied, the ICE watch starts for that connection, and
        // startCheckIceConnStatus ignores a second start for the same one.
        _innerEvent.on("_offer", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                JSONObject offdetail = (JSONObject) detail;
                String session = offdetail.optString("mcu_id");
                String from = offdetail.optJSONObject("peer").optString("user_id");

                PeerConnectionClient pc = getPC(session, from);
                if (pc != null) {
                    pc.receiveOffer(offdetail.optJSONObject("offer"));
                    startCheckIceConnStatus(session, from);
                }
            }
        });

        // Mirrors the offer handler: apply the remote answer, then start watching the connection,
        // with duplicates ignored.
        _innerEvent.on("_answer", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                JSONObject ansdetail = (JSONObject) detail;
                String session = ansdetail.optString("mcu_id");
                String from = ansdetail.optJSONObject("peer").optString("user_id");

                PeerConnectionClient pc = getPC(session, from);
                if (pc != null) {
                    pc.receiveAnswer(ansdetail.optJSONObject("answer"));
                    startCheckIceConnStatus(session, from);
                }
            }
        });

        // This handler and those after it up to "_request_ice_restart" wrap the raw detail, cast
        // to JSONObject, in an event object and re-emit it under a public name; a detail of any
        // other type throws ClassCastException.
        _innerEvent.on("_user_online", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCOnlineUserEvent event = new RTCOnlineUserEvent((JSONObject) detail);
                emit("event_online_user_added", event);
            }
        });

        // The offline event is built from the current _logined flag, and the detail from signaling
        // is not used.
        _innerEvent.on("_user_offline", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCOfflineUserEvent event = new RTCOfflineUserEvent(_logined);
                emit("event_online_user_removed", event);
            }
        });

        _innerEvent.on("_newer_join", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCSessionUserJoinEvent event = new RTCSessionUserJoinEvent((JSONObject) detail);
                emit("event_session_user_join", event);
            }
        });

        // The incoming-call event is given this client as well as the detail.
        _innerEvent.on("_request_calling", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCCallingEvent event = new RTCCallingEvent(RTCClient.this, (JSONObject) detail);
                emit("event_incall", event);
            }
        });

        _innerEvent.on("_miss_calling", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCMissCallEvent event = new RTCMissCallEvent((JSONObject) detail);
                emit("event_miss_calling", event);
            }
        });

        _innerEvent.on("_cancel_request_calling", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCCancelCallEvent event = new RTCCancelCallEvent((JSONObject) detail);
                emit("event_cancel_calling", event);
            }
        });

        _innerEvent.on("_new_calling", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCNewCallingEvent event = new RTCNewCallingEvent((JSONObject) detail);
                emit("event_new_calling", event);
            }
        });

        // Like the calling event, the leave event receives this client along with the detail.
        _innerEvent.on("_user_leave", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCUserLeaveEvent event = new RTCUserLeaveEvent(RTCClient.this, (JSONObject) detail);
                emit("event_session_user_leave", event);
            }
        });

        _innerEvent.on("_enable_streamtrack", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCRemoteStreamStateEvent event = new RTCRemoteStreamStateEvent((JSONObject) detail);
                emit("event_session_remote_stream_state", event);
            }
        });

        _innerEvent.on("_session_close", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCSessionCloseEvent event = new RTCSessionCloseEvent((JSONObject) detail);
                emit("event_session_close", event);
            }
        });

        _innerEvent.on("_mcu_videolayout_change", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                RTCMcuLayoutEvent event = new RTCMcuLayoutEvent((JSONObject) detail);
                emit("event_mcu_layout", event);
            }
        });

        // A relogin notice drops login state but leaves _connected true, so the app can log in
        // again on the same connection.
        _innerEvent.on("_user_relogin", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                _logined = false;
                _my_uid = null;
                _my_uname = null;
                _token = null;
                emit("event_logout", new RTCLogoutEvent(true, "relogin"));
            }
        });
        _innerEvent.on("_request_ice_restart", new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                emit("event_ice_restart", new RTCIceRestartEvent((JSONObject) detail));
            }
        });
        // Runs after every handler above is registered.
        _rtcsig.connect(sigurl);
    }

    /**
     * Login state is cleared before the socket is closed, so request methods return -1 immediately
     * after this call.
     */
    public void disconnect() {
        _logined = false;
        _my_uid = null;
        _my_uname = null;
        _token = null;
        _connected = false;
        _rtcsig.disconnect();
    }

    /**
     * Entry point for RTCSigClient's events; re-emitting on _innerEvent means only the handlers
     * from connect see the raw names.
     */
    @Override
    public void onEvent(String action, Object detail) {
        _innerEvent.emit(action, detail);
    }

    /**
     * The callback receives failures only; a code-100 reply is dropped and does not pass through
     * the state-updating onResponse.
     */
    public int answerCalling(final String mcuId, final String sessionId, int mode,
                              boolean bEnableRemoteVideo,
                              final RTCResponseListener callback) {
        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.answerCalling(mcuId, sessionId, mode, bEnableRemoteVideo, _token,
                new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                if (code != 100)
                    callback.onResponse(code, detail, from, requestId);
            }
        });
        return 0;
    }

    /**
     * Central reply handler for most requests. A code other than 100 goes to the callback without
     * touching state. On success, any of the five login request names sets _logined and reads user
     * fields, and "_logout" clears them and cancels the tick timer. The original arguments are
     * then passed to the callback, whose null check lets a caller pass no listener.
     */
    public void onResponse(int code, Object detail, final String from, int requestId, final RTCResponseListener callback) {
        if (code != 100) {
            if (callback != null)
                callback.onResponse(code, detail, from, requestId);
            return;
        }
        if (from.equals("_login") || from.equals("_fastlogin")
                || from.equals("_login_shared_session")
                || from.equals("_login_passport")
                || from.equals("_login_oauth")) {

            _logined = true;

            // getString throws when a field is missing, so fields already read stay set. For
            // example, {"user_id":"u1","token":"t"} gives _my_uid=u1, _my_uname="noname" and
            // _token=t, then stops at token_expired_time, which keeps its old value, while
            // _logined is already true.
            if (detail != null) {
                try {
                    _my_uid = ((JSONObject) detail).getString("user_id");
                    _my_uname = ((JSONObject) detail).optString("uname", "noname");
                    _token = ((JSONObject) detail).getString("token");
                    _token_expired_time = ((JSONObject) detail).getString("token_expired_time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The tick timer first fires after 10000 ms and then every 10000 ms; each run writes a
            // debug log line.
            if (_tickTimer == null) {
                _tickTimer = new Timer();
                _tickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "_tickTimer run");
                    }
                }, 10000, 10000);
            }
        } else if (from.equals("_logout")) {
            _logined = false;
            _my_uid = null;
            _my_uname = null;
            _token = null;
            if (null != _tickTimer) {
                _tickTimer.cancel();
                _tickTimer = null;
            }
        }

        if (callback != null)
            callback.onResponse(code, detail, from, requestId);
    }

    /**
     * Unlike the login variants, register does not check _connected, only that the signaling
     * client exists.
     */
    public int register(String username, String password, final RTCResponseListener callback) {

        if (_rtcsig == null) {
            return -1;
        } else {
            _rtcsig.register(username, password, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }


    /**
     * Needs an open connection but not a login; a success reply is recognized in onResponse by the
     * "_login" name.
     */
    public int login(String username, String password, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._connected) {
            return -1;
        } else {
            _rtcsig.login(username, password, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    /**
     * Returns -1 when not connected and 0 once the request is sent; success is recognized by the
     * "_login_shared_session" name.
     */
    public int loginSharedSession(String session_id, final RTCResponseListener callback)
    {
        if (_rtcsig == null || !this._connected)
        {
            return -1;
        }
        else
        {
            _rtcsig.loginSharedSession(session_id, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
        }
        return 0;
    }

    /**
     * Same connection check and reply routing as login; success is recognized by the "_fastlogin"
     * name.
     */
    public int fastLogin(String appid, String appsign, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._connected) {
            return -1;
        } else {
            _rtcsig.fastLogin(appid, appsign, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    /**
     * Same pattern as fastLogin with an explicit user id; whether its reply name counts as a login
     * depends on the five names checked in onResponse.
     */
    public int fastLoginEx(String appid, String user, String appsign, final RTCResponseListener callback) {
        if (_rtcsig == null || !this._connected) {
            return -1;
        } else {
            _rtcsig.fastLoginEx(appid, user, appsign, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    /**
     * Success is recognized in onResponse by the "_login_oauth" name.
     */
    public int loginOAuth(String token, String accessername, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._connected) {
            return -1;
        } else {
            _rtcsig.loginOAuth(token, accessername, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    /**
     * Success is recognized in onResponse by the "_login_passport" name.
     */
    public int loginPassport(String userid, String passport, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._connected) {
            return -1;
        } else {
            _rtcsig.loginPassport(userid, passport, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }



    /**
     * Local state is cleared only when the server answers "_logout" with code 100; after a failed
     * reply the client still counts as logged in.
     */
    public int logout(final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined)

            return -1;

        _rtcsig.logout(_token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }

    /**
     * This and the query methods after it send _token and return -1 before login; their results
     * arrive only through the callback, via onResponse.
     */
    public int getUserList(final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) {
            return -1;
        } else {
            _rtcsig.getUserList(_token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    public int getUserInfo(String uid, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) {
            return -1;
        } else {
            _rtcsig.getUserInfo(uid, _token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    public int getSessionList(final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) {
            return -1;
        } else {
            _rtcsig.getSessionList(_token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    public int getSessionUsers(String sesid, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) {
            return -1;
        } else {
            _rtcsig.getSessionUsers(sesid, _token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    public int getSessionInfo(String sessionid, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) {
            return -1;
        } else {
            _rtcsig.getSessionInfo(sessionid, _token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
            return 0;
        }
    }

    /**
     * Shared by invite and inviteWithPasswd. The session must already be in _session_list, and
     * either the target is that session's MCU or this user is its master. On a code-100 reply it
     * builds a connection whose media and data flags come from the session type, registers it
     * under the target id, and reports a ring event both publicly and to the callback.
     */
    final int _invite(String mcuId, String session, boolean bAutoPublishStream,
                        boolean pubAudio, JSONObject pubOptions,
                        RTCEventListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        final RTCEventListener cb = callback;
        final String calleeid = mcuId;
        final String selfTo = session;

        SessionInfo si = _session_list.get(session);

        if (si == null) {
            callback.onEvent("event_error", NewJSONObject("{'error_info': 'invite: session is not exsit'}"));
            return -1;
        }
        // The error fires only when both tests fail. With MCU "m1", master "u2" and my id "u1",
        // inviting "m1" passes because the target is the MCU, while inviting "x" fails because "x"
        // is not the MCU and "u2" is not me.
        if (!si.getMcuID().equals(calleeid) && !si.getMasterID().equals(_my_uid)) {
            callback.onEvent("event_error", NewJSONObject("{'error_info': 'invite: you are not master or callee is not mcu, can not invite'}"));
            return -1;
        }
        _rtcsig.requestCalling(mcuId, session, bAutoPublishStream, pubAudio, pubOptions, _token,
                new RTCResponseListener() {
                    @Override
                    public void onResponse(int code, Object detail, String from, int requestId) {
                        if (code != 100) {
                            cb.onEvent("event_error", detail);
                            return;
                        }
                        JSONObject mcuinfo = (JSONObject) detail;
                        MediaConstraints pcConstraints = _pcConstraints;

                        // The session is fetched again because it may have been removed between
                        // sending the request and getting this reply.
                        SessionInfo si = _session_list.get(selfTo);
                        if (si == null) {
                            cb.onEvent("event_error", NewJSONObject("{'error_info': 'created session is not exsit'}"));
                            return;
                        }

                        SignalingParameters pcParam = new SignalingParameters(_my_uid,
                                selfTo, _iceServers, pcConstraints,
                                ssnHasMedia(si.getType()), ssnHasDC(si.getType()));

                        try {
                            // The reply is enriched with the master and session id before it is
                            // wrapped in the two ring events.
                            mcuinfo.put("master", si.getMasterID());
                            mcuinfo.put("session", selfTo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PeerConnectionClient pcClient = new PeerConnectionClient(pcParam, new PCEvent(RTCClient.this, calleeid, selfTo));
                        if (pcClient == null) {
                            cb.onEvent("event_error", NewJSONObject("{'error_info': 'create peer connection failed'}"));
                            return;
                        }
                        pcClient._iceRestartType = _iceRestartType;
                        // Keying the connection by the invited id lets the offer, answer and
                        // candidate handlers find it through the peer's user_id.
                        si.addRemoter(calleeid, pcClient);
                        emit("event_invite_ring", new RTCIncallEvent(mcuinfo));

                        RTCInCallRingEvent event = new RTCInCallRingEvent(pcClient, mcuinfo);
                        cb.onEvent("event_invite_ring", event);
                        // With auto publish on, the new connection's publish mode starts as IDLE.
                        if (bAutoPublishStream)
                            PeerConnectionClient.setPublishStapleMode(pcClient, PeerConnectionClient.PublishStapleMode.IDLE);
                    }
                }, 30000);

        return 0;
    }

    /**
     * Sends no extra options object; bSendVideo fills the pubAudio position of _invite.
     */
    public int invite(String mcuId, String session, boolean bAutoPublishStream,
                      boolean bSendVideo,
                      RTCEventListener callback) {
        return _invite(mcuId, session, bAutoPublishStream, bSendVideo, null, callback);
    }

    /**
     * Wraps the password as {"passwd": passwd}; a JSONException from building it returns -1
     * without sending anything.
     */
    public int inviteWithPasswd(String mcuId, String session, boolean bAutoPublishStream,
                                boolean pubAudio, String passwd,
                                RTCEventListener callback)
    {
        try {
            JSONObject options = new JSONObject();
            options.put("passwd", passwd);
            return _invite(mcuId, session, bAutoPublishStream, pubAudio, options, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Unlike _invite, no local session is needed first. On a code-100 reply it builds a connection
     * with media and data both enabled and stores a new "control" SessionInfo. That session has
     * mcuId as master with no connection, plus this user's id holding the new connection, so
     * getPC(session, _my_uid) finds it.
     */
    private int _join(String session, String mcuId, boolean bAutoPublishStream,
                      boolean pubAudio, JSONObject pubOptions, final RTCEventListener callback) {
        if (_rtcsig == null || !this._logined) return -1;
        final RTCEventListener cb = callback;
        final String calleeid = mcuId;
        final String selfTo = session;
        final boolean bAuto_publish_stream = bAutoPublishStream;

        _rtcsig.requestCalling(calleeid, selfTo, bAuto_publish_stream, pubAudio, pubOptions, _token,
                new RTCResponseListener() {
                    @Override
                    public void onResponse(int code, Object detail, String from, int requestId) {
                        if (code != 100) {
                            cb.onEvent("event_error", detail);
                            return;
                        }
                        MediaConstraints pcConstraints = _pcConstraints;

                        boolean bAuto_subscribe_stream = true;

                        SignalingParameters pcParam = new SignalingParameters(_my_uid,
                                selfTo, _iceServers, pcConstraints,
                                bAuto_subscribe_stream, true);

                        PeerConnectionClient pcClient = new PeerConnectionClient(pcParam, new PCEvent(RTCClient.this, _my_uid, selfTo));
                        if (pcClient == null) {
                            cb.onEvent("event_error", NewJSONObject("{'error_info': 'create peer connection failed'}"));
                            return;
                        }
                        pcClient._iceRestartType = _iceRestartType;

                        // The reply gains master, session and user_id so the ring event carries
                        // what the app needs to place this connection.
                        try {
                            ((JSONObject) detail).put("master", calleeid);
                            ((JSONObject) detail).put("session", selfTo);
                            ((JSONObject) detail).put("user_id", _my_uid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        SessionInfo sessionInfo = new SessionInfo(RTCClient.this, selfTo, "control");
                        sessionInfo.setMasterID(calleeid);
                        sessionInfo.addRemoter(calleeid, null);
                        sessionInfo.addRemoter(_my_uid, pcClient);
                        // put replaces any SessionInfo already stored under this session id.
                        _session_list.put(selfTo, sessionInfo);
                        RTCInCallRingEvent event = new RTCInCallRingEvent(pcClient, (JSONObject) detail);
                        cb.onEvent("event_invite_ring", event);
                        if (bAuto_publish_stream)
                            PeerConnectionClient.setPublishStapleMode(pcClient, PeerConnectionClient.PublishStapleMode.IDLE);
                    }
                }, 30000);

        return 0;
    }

    /**
     * Takes the session before mcuId, the reverse of invite's order; neither variant sends
     * options.
     */
    public int join(String session, String mcuId, boolean bAutoPublishStream,
                    boolean pubAudio, RTCEventListener callback)
    {
        return _join(session, mcuId, bAutoPublishStream, pubAudio, null, callback);
    }

    /**
     * Wraps the password as {"passwd": passwd} like inviteWithPasswd and returns -1 if building
     * that object throws.
     */
    public int joinWithPasswd(String session, String mcuId, boolean bAutoPublishStream,
                              boolean pubAudio, String passwd,
                              RTCEventListener callback) {
        try {
            JSONObject options = new JSONObject();
            options.put("passwd", passwd);
            return _join(session, mcuId, bAutoPublishStream, pubAudio, options, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int inviteSIPhone(String sipno, String sessionid, final RTCEventListener callback) {
        getSessionInfo(sessionid, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                if (code != 100) {
                    callback.onEvent("event_error", detail);
                }
            }
        });

        return 0;
    }

    /**
     * Both cancel methods send the same cancelRequestCalling request; they differ only in whose id
     * the caller supplies, the invited peer's here and the caller's own in cancelJoin.
     */
    public int cancelInvite(String calleeId, String sessionId, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.cancelRequestCalling(calleeId, sessionId, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }

    public int cancelJoin(String selfid, String sessionId, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.cancelRequestCalling(selfid, sessionId, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }


    /**
     * onlyAudio is passed on as a String, not a boolean; the reply goes through onResponse.
     */
    public int enableStreamTrack(String mcuId, String sessionId, String onlyAudio, boolean bTrackState,
                                 final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.enableStreamTrack(mcuId, sessionId, onlyAudio, bTrackState, _token,
                new RTCResponseListener() {
                    @Override
                    public void onResponse(int code, Object detail, String from, int requestId) {
                        RTCClient.this.onResponse(code, detail, from, requestId, callback);
                    }
                });
        return 0;
    }

    public int genNewSharedSessionToken(String sessionid, int expireTimeSeconds, int max_audio_hold,
                                        final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.genNewSharedSessionToken(sessionid, expireTimeSeconds, max_audio_hold, _token,
                new RTCResponseListener() {
                    @Override
                    public void onResponse(int code, Object detail, String from, int requestId) {
                        RTCClient.this.onResponse(code, detail, from, requestId, callback);
                    }
                });
        return 0;
    }

    public int shutdownSession(String sessionId, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.shutdownSession(sessionId, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }

    public int kickoutUser(String module, String targetUid, final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.kickoutUser(module, targetUid, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }

    /**
     * The local session is released before the login check, so its resources are freed even when
     * the call then returns -1 without telling the server.
     */
    public int leaveSession(String sessionId, final RTCResponseListener callback) {
        SessionInfo sessionInfo = _session_list.get(sessionId);

        if (sessionInfo != null) {

            sessionInfo.Release();
        }

        if (_rtcsig == null || !this._logined) return -1;

        _rtcsig.leaveSession(sessionId, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }

    /**
     * Forwards the restart answer to the server and routes the reply through onResponse; login is
     * required.
     */
    public int answerIceRestart(String sessionId, String targetUid, String action, String actionType,
                                final RTCResponseListener callback) {
        if (_rtcsig == null || !this._logined)
            return -1;
        _rtcsig.answerIceRestart(sessionId, targetUid, action, actionType, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }
    /**
     * Sends the MCU control request with the token and routes the reply through onResponse.
     */
    public int controlMCU(String targetUid, String sessionId, McuCtrlInfo ctrlInfo,
                                final RTCResponseListener callback) {
        if (_rtcsig == null || !this._logined)
            return -1;
        _rtcsig.controlMCU(targetUid, sessionId, ctrlInfo, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }

    /**
     * Looks up the inner ids for uid with the token; the reply goes through onResponse.
     */
    public int queryInnerIDs(String uid, final RTCResponseListener callback) {
        if (_rtcsig == null || !this._logined)
            return -1;
        _rtcsig.queryInnerIDs(uid, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                RTCClient.this.onResponse(code, detail, from, requestId, callback);
            }
        });
        return 0;
    }
    /**
     * Sends an options object naming the initiator. For example, isMaster=true with actionType
     * "hard_restart" sends {"initiator":"me","action_type":"hard_restart"}, and isMaster=false
     * sends "you". A JSONException while building it returns -1.
     */
    public int requestIceRestart(String session, String targetId, boolean isMaster, String actionType,
                                 final RTCResponseListener callback) {

        if (_rtcsig == null || !this._logined)
            return -1;
        try {
            JSONObject result = new JSONObject();
            result.put("initiator", isMaster ? "me" : "you");
            result.put("action_type" ,actionType);
            _rtcsig.requestIceRestart(session, targetId, result, _token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    RTCClient.this.onResponse(code, detail, from, requestId, callback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            return  -1;
        }
        return 0;
    }

    /**
     * Creates the connection and registers the session before the server replies. The session has
     * master "to" with no connection, "from" holding the new one, and mcuId when given, and its
     * type comes from tags. On a code-100 reply the callback gets "event_join_ring" with the
     * PeerConnectionClient itself; there is no login check.
     */
    public void doJoin(final String from, final String to, final String session,
                       String tags, final String mcuId, boolean bAutoPublishStream, boolean pubAudio,
                        final RTCEventListener callback) {
        SignalingParameters pcParam = new SignalingParameters(from,
                session, _iceServers, _pcConstraints,
               ssnHasMedia(tags), ssnHasDC(tags));

        final PeerConnectionClient pcClient = new PeerConnectionClient(pcParam, new PCEvent(RTCClient.this, from, session));
        if (pcClient == null) {
            callback.onEvent("event_error", NewJSONObject("{'error_info': 'create peer connection failed'}"));
            return;
        }

        SessionInfo sessionInfo = new SessionInfo(RTCClient.this, session, tags);
        sessionInfo.setMasterID(to);
        if (mcuId != null)
            sessionInfo.setMcuID(mcuId);
        sessionInfo.addRemoter(to, null);
        sessionInfo.addRemoter(from, pcClient);
        _session_list.put(session, sessionInfo);
        _rtcsig.startSubSession(from, session, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String resFrom, int requestId) {
                if (code != 100) {
                    callback.onEvent("event_error", detail);
                    return;
                }
                callback.onEvent("event_join_ring", pcClient);
            }
        });
    }

    /**
     * Refuses when a connection to uid already exists in this session or when the session is an
     * MCU session. The session must already be in _session_list. The connection is added before
     * the server is asked, and only failure replies reach the callback.
     */
    final int calling(String uid, String session, final RTCEventListener callback) {

        if (_rtcsig == null || !this._logined) return -1;

        if (getPC(session, uid) != null) {
            callback.onEvent("event_error", NewJSONObject("{'error_info': 'calling: inner status error!'}"));
            return -1;
        }
        SessionInfo sessioninfo = _session_list.get(session);

        if (sessioninfo.isMcuSession()) {
            callback.onEvent("event_error", NewJSONObject("{'error_info': 'calling: mcu session can not enter here!'}"));
            return -1;
        }

        String type = _session_list.get(session).getType();
        final PeerConnectionClient pcClient = new PeerConnectionClient(new SignalingParameters(uid, session, _iceServers, _pcConstraints, ssnHasMedia(type), ssnHasDC(type)), new PCEvent(RTCClient.this, uid, session));
        if (pcClient == null) {
            callback.onEvent("event_error", NewJSONObject("{'error_info': 'create peer connection failed'}"));
            return -1;
        } else {
            _session_list.get(session).addRemoter(uid, pcClient);
            _rtcsig.startSubSession(uid, session, _token, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object detail, String from, int requestId) {
                    if (code != 100) {
                        callback.onEvent("event_error", detail);
                    }
                }
            });
        }

        return 0;

    }

    /**
     * Asks the signaling client directly instead of reading the _connected flag, which is set by
     * the connect handlers.
     */
    public boolean isConnected() {
        if (_rtcsig != null)
            return _rtcsig.isConnected();
        return false;
    }

    /**
     * Releases every session while holding the map's lock, empties the map, then closes the local
     * stream and ignores the close result; the signaling connection is not touched.
     */
    public void destroy() {
        synchronized (_session_list) {
            for (Map.Entry<String, SessionInfo> entry : _session_list.entrySet()) {
                entry.getValue().Release();
            }
            _session_list.clear();
        }
        PeerConnectionClient.closeLocalStream(new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
            }
        });
    }

    /**
     * Uses the "front" camera and no device name.
     */
    public int createLocalStream(boolean bAudio, boolean bVideo,
                                        RTCEventListener callback) {
        return createLocalStream(bAudio, bVideo, "front", callback);
    }

    public int createLocalStream(boolean bAudio, boolean bVideo, String camera,
                                        RTCEventListener callback) {
        return createLocalStream(bAudio, bVideo, camera, null, callback);
    }

    /**
     * Returns 0 without doing anything when neither kind is requested, and passes null constraints
     * for the kind left out. An "event_connect" result from PeerConnectionClient is renamed
     * "event_local_stream", and any other result becomes "event_error". A return of 0 does not
     * mean success; the outcome arrives through the callback.
     */
    public int createLocalStream(boolean bAudio, boolean bVideo, String camera, String deviceName,
                                        RTCEventListener callback) {
        final RTCEventListener cb = callback;


        MediaConstraints videoConstraints = bVideo ? _videoConstraints : null;
        MediaConstraints audioConstraints = bAudio ? _audioConstraints : null;
        if (!bVideo && !bAudio)
            return 0;

        PeerConnectionClient.createLocalStream(audioConstraints, videoConstraints, camera, deviceName, new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                if (action.equals("event_connect")) {
                    cb.onEvent("event_local_stream", detail);
                } else {
                    cb.onEvent("event_error", detail);
                }
            }
        });

        return 0;
    }

    /**
     * Forwards whatever PeerConnectionClient reports about closing the stream to the callback
     * unchanged.
     */
    public void closeLocalStream(final RTCEventListener callback) {
        PeerConnectionClient.closeLocalStream(new RTCEventListener() {
            @Override
            public void onEvent(String action, Object detail) {
                callback.onEvent(action, detail);
            }
        });
    }

    /**
     * On success the new session is stored before the callback runs, so the callback can invite
     * into it right away. The type prefers data over media: isBAllData and isBAllMedia both true
     * give "data", media alone gives "media", and neither gives "control".
     */
    public int createSession(final SessionInitParam initParam, final RTCResponseListener callback) {
        if (_rtcsig == null || !this._logined)
            return -1;

        _rtcsig.createSession(initParam, _token, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object detail, String from, int requestId) {
                if (code != 100) {
                    callback.onResponse(code, detail, from, requestId);
                    return;
                }


                String sessionid = ((JSONObject) detail).optString("session_id");

                SessionInfo session = new SessionInfo(RTCClient.this, sessionid, initParam.isBAllData() ? "data" : (initParam.isBAllMedia() ? "media" : "control"));

                _session_list.put(sessionid, session);

                callback.onResponse(code, detail, from, requestId);
            }
        });

        return 0;
    }

    /**
     * Null until a login reply arrives; "noname" when the reply has no "uname".
     */
    public String getMyName() {
        return _my_uname;
    }

    public String getMyUID() {
        return _my_uid;
    }

    /**
     * Returns null for an unknown session; otherwise SessionInfo decides, including for users
     * registered with a null connection.
     */
    public PeerConnectionClient getPC(final String sessionId, final String toUid) {
        SessionInfo session = _session_list.get(sessionId);

        return session == null ? null : session.getPC(toUid);
    }

    /**
     * Reports 0 when no connection exists, which cannot be told apart from a connection with no
     * remote streams.
     */
    public int getRemoteStreamNum(String toUid, String sessionid) {
        PeerConnectionClient pc = getPC(sessionid, toUid);
        return pc != null ? pc.getRemoteStreamNum() : 0;
    }

    /**
     * A substring test, so "media" and a combined tag such as "media,data" both enable media,
     * while "control" and "data" do not.
     */
    final boolean ssnHasMedia(String type) {
        return type.contains("media");
    }

    /**
     * A substring test like ssnHasMedia; _join skips it and enables the data channel directly.
     */
    final boolean ssnHasDC(String type) {
        return type.contains("data");
    }


}
