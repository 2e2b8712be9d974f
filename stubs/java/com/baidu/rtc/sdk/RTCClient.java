/*
 * Stand-in for the Baidu RTC SDK client (com.baidu.rtc.sdk.RTCClient), its signalling server and
 * its media, with only the members the app calls. There is no network and no media: connect
 * always opens, the server is the static state below (who is online, the sessions made), and a
 * local stream is only marked open or closed. The volunteers on the far side are simulated here:
 * the setting rtc.volunteers (a system property, "user_id:answer,..."; no answer given is accept)
 * puts roster volunteers online when the stand-in starts; a run puts one online with the answer it
 * gives to an invitation (volunteerOnline), and can make it leave a call (volunteerLeave) or go
 * offline (volunteerOffline). Signalling ids are "sig_" + the user id. Replies and events reach
 * the listeners later, posted to the main looper; an event goes to the listener passed with the
 * request and to the one registered with on().
 */
package com.baidu.rtc.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTCClient extends EventEmitter {

    /** What a volunteer answers to an invitation; any other value is taken as no answer. */
    public static final String ACCEPT = "accept";
    public static final String REFUSE = "refuse";
    public static final String BUSY = "busy";
    public static final String NO_ANSWER = "none";

    /** A volunteer answers this long after the invitation; unanswered, it times out later. */
    public static final long ANSWER_DELAY_MS = 2000;
    public static final long INVITE_TIMEOUT_MS = 30000;

    // The signalling server: volunteers online (user id -> answer) and the connected clients.
    private static final Map<String, String> volunteers = new LinkedHashMap<>();
    private static final List<RTCClient> clients = new ArrayList<>();
    private static int lastSessionId = 0;

    static {
        for (String entry : System.getProperty("rtc.volunteers", "").split(",")) {
            String[] volunteer = entry.trim().split(":", 2);
            if (!volunteer[0].isEmpty()) volunteers.put(volunteer[0], volunteer.length > 1 ? volunteer[1] : ACCEPT);
        }
    }

    private boolean connected;
    private RTCEventListener connectListener;
    private String userId; // the signed-in user, null when signed out
    private final List<String> sessions = new ArrayList<>();
    private Call call; // the current invitation or call, null when there is none
    private JSONObject localStream;
    private int lastRequestId;

    private static class Call {
        String sessionId;
        String callee; // the volunteer's user id
        boolean connected;
    }

    /** The far side: the volunteer comes online (user_online), or changes its answer. */
    public static void volunteerOnline(String userId, String answer) {
        boolean isNew = !volunteers.containsKey(userId);
        volunteers.put(userId, answer);
        if (isNew) broadcast("user_online", userEntry(userId));
    }

    /** The far side: the volunteer goes offline (user_offline), which ends a call with it. */
    public static void volunteerOffline(String userId) {
        if (!volunteers.containsKey(userId)) return;
        volunteers.remove(userId);
        for (RTCClient c : clients) {
            if (c.call != null && c.call.callee.equals(userId)) c.call = null;
        }
        broadcast("user_offline", userEntry(userId));
    }

    /** The far side: the volunteer leaves the call it is connected in (user_leave). */
    public static void volunteerLeave(String userId) {
        for (RTCClient c : clients) {
            if (c.call != null && c.call.connected && c.call.callee.equals(userId)) {
                String sessionId = c.call.sessionId;
                c.call = null;
                c.send(null, "user_leave", json("user_id", sigId(userId), "ssn_id", sessionId));
            }
        }
    }

    /** The far side as the volunteer sees it: "offline", "idle", "ringing" or "connected". */
    public static String volunteerState(String userId) {
        if (!volunteers.containsKey(userId)) return "offline";
        for (RTCClient c : clients) {
            if (c.call != null && c.call.callee.equals(userId)) {
                return c.call.connected ? "connected" : "ringing";
            }
        }
        return "idle";
    }

    /** Starts a fresh run: every volunteer offline, every client disconnected and cleared. */
    public static void reset() {
        volunteers.clear();
        for (RTCClient c : new ArrayList<>(clients)) c.destroy();
    }

    public void connect(String url, RTCEventListener listener) {
        connectListener = listener;
        connected = true;
        if (!clients.contains(this)) clients.add(this);
        send(listener, "connection_open", json("url", url));
    }

    /** Signs out, leaves every session and ends the current call; connection_close follows. */
    public void disconnect() {
        if (!connected) return;
        connected = false;
        userId = null;
        sessions.clear();
        call = null;
        clients.remove(this);
        send(connectListener, "connection_close", json("reason", "disconnected"));
    }

    /** Also closes the local stream and drops every listener; the client can connect again. */
    public void destroy() {
        disconnect();
        localStream = null;
        connectListener = null;
        clearAllListener();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The access token is taken as it is: there is no account server to check it against. */
    public void loginOAuth(String username, String password, RTCResponseListener listener) {
        if (!connected) fail(listener, 400, "not connected");
        else if (TextUtils.isEmpty(username)) fail(listener, 402, "no user name");
        else if (TextUtils.isEmpty(password)) fail(listener, 401, "no access token");
        else if (userId != null) fail(listener, 404, "already logged in as " + userId);
        else {
            userId = username;
            respond(listener, 100, userEntry(username), "ok");
        }
    }

    /** The signalling ids of a user: one while it is online, none otherwise. */
    public void queryInnerIDs(String socialUid, RTCResponseListener listener) {
        if (!ready(listener)) return;
        JSONArray ids = new JSONArray();
        if (isOnline(socialUid)) ids.put(json("user_id", sigId(socialUid)));
        respond(listener, 100, json("social_uid", socialUid, "inner_uids", ids), "ok");
    }

    public void getUserList(RTCResponseListener listener) {
        if (!ready(listener)) return;
        JSONArray users = new JSONArray();
        for (String u : volunteers.keySet()) users.put(userEntry(u));
        for (RTCClient c : clients) {
            if (c.userId != null) users.put(userEntry(c.userId));
        }
        respond(listener, 100, users, "ok");
    }

    public void createLocalStream(boolean audio, boolean video, String camera, String cameraParam,
            RTCEventListener listener) {
        if (video && !Arrays.asList("front", "back", "uvc_camera").contains(camera)) {
            send(listener, "stream_create_error", json("error_info", "unknown camera " + camera));
            return;
        }
        localStream = json("stream_id", "local_" + camera, "audio", audio, "video", video,
                "camera", camera, "camera_param", cameraParam);
        send(listener, "local_stream_created", localStream);
    }

    public void closeLocalStream(RTCEventListener listener) {
        if (localStream == null) return;
        send(listener, "local_stream_closed", localStream);
        localStream = null;
    }

    public void createSession(SessionInitParam param, RTCResponseListener listener) {
        if (!ready(listener)) return;
        String sessionId = "ssn" + (++lastSessionId);
        sessions.add(sessionId);
        respond(listener, 100, json("ssn_id", sessionId, "session_type", param.session_type,
                "title", param.title), "ok");
    }

    /**
     * Invites sigUid into the session; a new invitation replaces the current call. The volunteer
     * answers after ANSWER_DELAY_MS (busy also while in another call), or the invitation times
     * out after INVITE_TIMEOUT_MS. Accepting is followed by its remote stream.
     */
    public void invite(final String sigUid, final String sessionId, final boolean audio,
            final boolean video, final RTCEventListener listener) {
        final String callee = sigUid == null ? null : sigUid.replaceFirst("^sig_", "");
        String error = !connected || userId == null ? "not logged in"
                : !sessions.contains(sessionId) ? "no session " + sessionId
                : !volunteers.containsKey(callee) ? "user " + sigUid + " offline" : null;
        if (error != null) {
            send(listener, "event_error", json("error_info", error));
            return;
        }
        final String answer = "connected".equals(volunteerState(callee)) ? BUSY : volunteers.get(callee);
        final Call c = new Call();
        c.sessionId = sessionId;
        c.callee = callee;
        call = c;
        final JSONObject who = json("user_id", sigUid, "ssn_id", sessionId);
        boolean answers = Arrays.asList(ACCEPT, REFUSE, BUSY).contains(answer);
        later(answers ? ANSWER_DELAY_MS : INVITE_TIMEOUT_MS, () -> {
            if (call != c) return; // cancelled, left, replaced or offline meanwhile
            if (ACCEPT.equals(answer)) {
                c.connected = true;
                send(listener, "invitation_accepted", who);
                send(null, "remote_stream_created", json("user_id", sigUid, "ssn_id", sessionId,
                        "audio", audio, "video", video));
                return;
            }
            call = null;
            if (REFUSE.equals(answer)) send(listener, "invitation_rejected", who);
            else if (BUSY.equals(answer)) send(listener, "invitation_error", json("user_id", sigUid,
                    "ssn_id", sessionId, "error_info", json("answer", "busy")));
            else send(listener, "invitation_timeout", who);
        });
    }

    /** Withdraws an invitation that is still ringing. */
    public void cancelInvite(String sigUid, String sessionId, RTCResponseListener listener) {
        if (!ready(listener)) return;
        if (call == null || call.connected || !call.sessionId.equals(sessionId)
                || !sigId(call.callee).equals(sigUid)) {
            fail(listener, 404, "no invitation to " + sigUid + " in " + sessionId);
            return;
        }
        call = null;
        respond(listener, 100, json("user_id", sigUid, "ssn_id", sessionId), "ok");
    }

    /** Leaves a session made here; the call in it, ringing or connected, ends. */
    public void leaveSession(String sessionId, RTCResponseListener listener) {
        if (!ready(listener)) return;
        if (!sessions.remove(sessionId)) {
            fail(listener, 404, "not in session " + sessionId);
            return;
        }
        if (call != null && call.sessionId.equals(sessionId)) call = null;
        respond(listener, 100, json("ssn_id", sessionId), "ok");
    }

    private static String sigId(String userId) {
        return "sig_" + userId;
    }

    private static JSONObject userEntry(String userId) {
        return json("user_id", sigId(userId), "uname", userId);
    }

    private static boolean isOnline(String userId) {
        if (volunteers.containsKey(userId)) return true;
        for (RTCClient c : clients) {
            if (userId != null && userId.equals(c.userId)) return true;
        }
        return false;
    }

    private static void broadcast(String event, JSONObject data) {
        for (RTCClient c : clients) {
            if (c.userId != null) c.send(null, event, data);
        }
    }

    /** Answers with an error for a request that needs a signed-in user and cannot run. */
    private boolean ready(RTCResponseListener listener) {
        if (!connected) fail(listener, 400, "not connected");
        else if (userId == null) fail(listener, 403, "not logged in");
        return connected && userId != null;
    }

    private void fail(RTCResponseListener listener, int code, String info) {
        respond(listener, code, json("error_info", info), info);
    }

    private void respond(final RTCResponseListener listener, final int code, final Object data,
            final String message) {
        final int requestId = ++lastRequestId;
        later(0, () -> listener.onResponse(code, data, message, requestId));
    }

    private void send(final RTCEventListener listener, final String event, final Object data) {
        later(0, () -> {
            if (listener != null) listener.onEvent(event, data);
            emit(event, data);
        });
    }

    private static void later(long delayMs, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
