/*
 * Runs a JSON signaling protocol over a WebSocket whose connection lives on a thread created by
 * connect that prepares its own Looper. Each public request method builds a parameter object and
 * hands it to sendSignaling, which takes the next sig_id, optionally arms a per-request Timer,
 * stores the listener under that id and writes the frame. Incoming response messages are matched
 * back to the stored listener by sig_id, clearing the timer first. Announce messages and socket
 * state changes go to the RTCEventListener instead. Requests made before onOpen sets _connected
 * fail at once with a 400 disconnect error to their listener.
 */
package com.baidu.rtc.sdk;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.baidu.websocket.WebSocketConnection;
import com.baidu.websocket.WebSocketConnectionHandler;
import com.baidu.websocket.WebSocketException;
import com.baidu.websocket.WebSocketOptions;
import com.baidu.websocket.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one socket at a time: each connect replaces the socket and its looper thread, while the
 * handler object, the pending maps and the sig_id counter persist across reconnects. _deviceId is
 * "35" followed by thirteen digits, one per build property, each digit that property's length mod
 * 10; for example, a MODEL of length 12 contributes 2.
 */
public class RTCSigClient {
    // Pseudo device id derived from the lengths of the build properties
    private static final String _deviceId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
            + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
            + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
            + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
            + Build.TYPE.length() % 10 + Build.USER.length() % 10;

    /**
     * Set on the looper thread before the connection opens, and cleared by disconnect or when that
     * thread's loop ends. A non-null value does not mean the socket is open, which is why
     * sendSignaling also checks _connected.
     */
    WebSocketConnection _socket = null;
    /**
     * Created on the first connect and reused by every later one, so the same callbacks serve
     * every connection of this instance.
     */
    WebSocketConnectionHandler _socketMessageHandle = null;
    /**
     * True from onOpen until onClose, including a close with the RECONNECT code. It gates both
     * sending and the handling of incoming text.
     */
    boolean _connected = false;
    /**
     * Wall-clock milliseconds of the latest onOpen, read by getConnDurationMs.
     */
    long _connect_time = 0L;

    /**
     * Both maps are keyed by sig_id. An entry lives from sending until the response, the timeout,
     * or a JSON error in the timeout task. The timer, looper and caller threads all use them: the
     * timers only inside the synchronized AddResponseTimer and ClearResponseTimer, the callbacks
     * through a synchronized map, where remove hands a listener to one thread only.
     */
    private HashMap<Integer, Timer> _responseTimers = null;
    /**
     * Next sig_id to hand out, starting at 0. It is read and incremented under the lock on this,
     * the same monitor the synchronized timer methods use. After Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    private int _nextSigID = 0;
    private RTCResponseListener _responseListener;
    Map<Integer, RTCResponseListener> _responseCallbacks = null;

    /**
     * Receives the socket-state events whose names start with a double underscore, and every
     * announce signal, using its sig_name as the event name.
     */
    RTCEventListener _eventListener;
    String TAG = "RTCSigClient";
    /**
     * Default response timeout in milliseconds for requests that pass no positive timeout; also
     * used as the socket connect timeout.
     */
    int _timeout_ms;
    private Thread _thread = null;
    /**
     * Looper of the most recent connect thread, assigned by that thread once it starts running.
     * Quitting it ends Looper.loop there and lets the thread drop its own socket.
     */
    Looper _handleThreadLooper = null;

    /**
     * Only stores the settings and creates the maps; no connection is made until connect is
     * called.
     */
    public RTCSigClient(RTCEventListener listener, int timeout_ms) {
        _eventListener = listener;
        _timeout_ms = timeout_ms;
        _responseTimers = new HashMap<Integer, Timer>();
        _responseCallbacks = Collections.synchronizedMap(new HashMap<Integer, RTCResponseListener>());
    }

    /**
     * Clearing first keeps at most one Timer per sig_id, so scheduling an id again cancels the
     * earlier wait. Each call starts a new Timer, with its own thread, for a single run of the
     * task after timeout_ms milliseconds.
     */
    private synchronized void AddResponseTimer(int sigID, int timeout_ms, MyTimerTask timerTask) {
        ClearResponseTimer(sigID);

        Timer sigTimer = new Timer();
        sigTimer.schedule(timerTask, timeout_ms);

        _responseTimers.put(sigID, sigTimer);
    }

    /**
     * Does nothing for ids without a timer. cancel discards the scheduled task but does not stop
     * one that is already running; called from that task itself, it ends the Timer's thread once
     * the task returns.
     */
    final synchronized void ClearResponseTimer(int sigID) {
        if (_responseTimers.containsKey(sigID)) {
            Timer sigTimer = _responseTimers.get(sigID);
            sigTimer.cancel();
            _responseTimers.remove(sigID);
        }
    }

    /**
     * Returns null instead of throwing when the text cannot be parsed. org.json accepts the
     * single-quoted keys and values that the callers in this class pass.
     */
    private JSONObject NewJSONObject(String json) {
        JSONObject ret = null;

        try {
            ret = new JSONObject(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Passing 0 as the timeout makes the six-argument version fall back to _timeout_ms for
     * requests that need a response. The inner result is not passed on, so callers see 0 even when
     * the send was refused.
     */
    private int sendSignaling(String sigType, String sigName, JSONObject sigParam,
            boolean need_response, RTCResponseListener listener) {
        sendSignaling(sigType, sigName, sigParam, need_response, listener, 0);
        return 0;
    }

    /**
     * Sends one request frame and returns 0. It returns -1 after synchronously giving the listener
     * a 400 disconnect error with sig_id 0 on the caller's thread. For need_response requests the
     * listener gets at most one further onResponse, from whichever of the server's answer or the
     * timeout removes the map entry first.
     */
    private int sendSignaling(String sigType, String sigName, JSONObject sigParam,
            boolean need_response, RTCResponseListener listener, int timeout_ms) {
        // Both checks run before an id is taken, so a refused request uses up no sig_id and arms
        // no timer.
        if (_socket == null) {
            Log.e(TAG, "sendSignaling error: socket failed!!");

            JSONObject err = NewJSONObject("{'error': 'disconnect'}");
            listener.onResponse(400, err, sigName, 0);

            return -1;
        }

        if (!_connected) {
            Log.e(TAG, "sendSignaling error: disconnect!!");

            JSONObject err = NewJSONObject("{'error': 'disconnect'}");
            listener.onResponse(400, err, sigName, 0);

            return -1;
        }

        // Copied into finals so the anonymous timer task can capture the id and the name.
        final int sigID;
        final String sig_name = sigName;
        // The lock gives concurrent callers distinct ids. For example, two threads sending at once
        // while _nextSigID is 7 get 7 and 8, and the counter ends at 9.
        synchronized (this) {
            sigID = _nextSigID;
            _nextSigID++;
        }

        if (need_response) {
            // For example, requestCalling with timeout_ms 30000 waits 30000 ms. Every other
            // request passes 0 here and waits for the constructor's timeout_ms.
            if (timeout_ms <= 0) {
                timeout_ms = _timeout_ms;
            }

            // The timer is armed before the listener is stored below. The task looks the listener
            // up only when it fires, so that order is harmless. The task runs on the Timer's own
            // thread, not on the socket's looper thread, and cancels that Timer once it has fired.
            AddResponseTimer(sigID, timeout_ms, new MyTimerTask() {
                @Override
                public void run() {
                    // Clearing its own Timer frees the map slot and ends that Timer's thread after
                    // this run returns.
                    ClearResponseTimer(sigID);
                    try {
                        // Taken out of the map, so a response arriving meanwhile finds no listener.
                        RTCResponseListener listener = _responseCallbacks.remove(sigID);

                        if (listener != null) {
                            JSONObject err = new JSONObject();
                            err.put("error", "timeout");

                            listener.onResponse(400, err, sig_name, sigID);
                        } else
                            Log.e(TAG, "sig callback has been removed, sig_name: "
                                    + sig_name
                                    + " sig_id: " + sigID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The listener is stored for requests without response tracking too. With no timer armed,
        // their entry leaves the map only if a response carrying this sig_id arrives.
        _responseCallbacks.put(sigID, listener);

        // If building the frame throws, nothing is sent, but the listener and any timer stay in
        // place. A need_response request then ends with the timeout error.
        try {
            // The frame carries sig_type, sig_version 1, sig_name, sig_id and sig_param. The
            // server's response repeats sig_id, and onTextMessage uses it to find the listener.
            // toString(4) pretty-prints the frame with four-space indents.
            JSONObject req = new JSONObject();
            req.put("sig_type", sigType);
            req.put("sig_version", 1);
            req.put("sig_name", sigName);
            req.put("sig_id", sigID);
            req.put("sig_param", sigParam);
            String reqStr = req.toString(4);

            // The write happens on the caller's thread, not on the looper thread.
            _socket.sendTextMessage(reqStr);

            Log.i(TAG, "C->S: " + sigName + " sig_id: " + sigID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Replies to an incoming call identified by to_sig_id; accept true sends the answer "accept"
     * and false sends "reject". Like every request method here, it returns 0 whatever happens to
     * the send.
     */
    public int answerCalling(String user_id, String session_id, int to_sig_id, boolean accept, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("to_sig_id", to_sig_id);
            param.put("session_id", session_id);
            param.put("answer", accept ? "accept" : "reject");
            param.put("token", test_sig);
            sendSignaling("request", "_answer_calling", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same shape as answerCalling, but to_sig_id is sent as a JSON string and the answer text is
     * passed through unchanged.
     */
    public int answerIceRestart(String user_id, String session_id, String to_sig_id,
                                String answer, String token, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("to_sig_id", to_sig_id);
            param.put("session_id", session_id);
            param.put("answer", answer);
            param.put("token", token);
            sendSignaling("request", "_answer_ice_restart", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sent without response tracking, so no timeout is armed.
     */
    public int cancelRequestCalling(String user_id, String session_id, String token, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("token", token);
            sendSignaling("request", "_cancel_request_calling", param, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns at once. The socket is created and connected on a new thread that prepares a Looper
     * and then loops on it. The outcome arrives later as the __connected event or as one of the
     * close events.
     */
    public int connect(final String url) {
        if (_socketMessageHandle == null) {
            _socketMessageHandle = new WebSocketConnectionHandler() {

                @Override
                public void onOpen() {
                    // Records the start time that getConnDurationMs subtracts from the current
                    // time.
                    _connect_time = new Date().getTime();

                    _connected = true;

                    Log.i(TAG, "Websocket connected");
                    _eventListener.onEvent("__connected", null);
                }

                @Override
                public void onTextMessage(String payload) {
                    // Messages arriving while _connected is false are dropped without a log,
                    // including responses, whose listeners then wait for their timeout.
                    if (_connected) {
                        try {
                            // Every message must carry sig_type, sig_name and an object sig_param.
                            // A missing or mistyped field throws JSONException, which is printed,
                            // and the message is ignored.
                            JSONObject sigJson = new JSONObject(payload);
                            String sigType = sigJson.getString("sig_type");
                            String sigName = sigJson.getString("sig_name");
                            JSONObject sigParam = sigJson.getJSONObject("sig_param");

                            Log.i(TAG, "S->C: " + sigType + " " + sigName);

                            if (sigType.equals("response")) {
                                int sigID = sigJson.getInt("sig_id");
                                int response_code = sigParam.getInt("response_code");
                                Object response_info = sigParam.get("response_info");

                                // A response_code of -1 counts as a malformed packet. Its pending
                                // entry and timer are left in place, so that request ends with the
                                // timeout error.
                                if (response_code != -1 && response_info != null) {
                                    // The timer is cleared before the callback. Once the entry is
                                    // removed here, a timeout that fires later finds no listener
                                    // and only logs.
                                    ClearResponseTimer(sigID);
                                    RTCResponseListener listener = _responseCallbacks
                                            .remove(sigID);
                                    if (listener != null) {
                                        // response_info is passed on as the raw JSON value, which
                                        // may be an object, an array, a string or a number, and
                                        // the listener runs on the thread delivering this
                                        // callback.
                                        listener.onResponse(response_code, response_info, sigName, sigID);
                                    } else
                                        Log.e(TAG,
                                                "sig callback has been removed for response timeout, sig_name: "
                                                        + sigName
                                                        + " sig_id: "
                                                        + sigID);
                                } else {
                                    Log.e(TAG, "Response packet error!!!");
                                }
                            } else if (sigType.equals("announce")) {
                                // Announcements skip sig_id matching: the sig_name becomes the
                                // event name and sig_param the payload.
                                _eventListener.onEvent(sigName, sigParam);
                            } else {
                                Log.e(TAG, "Signaling packet error!!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRawTextMessage(byte[] payload) {

                }

                @Override
                public void onBinaryMessage(byte[] payload) {
                }

                @Override
                public void onClose(WebSocketCloseNotification code, String reason) {
                    Log.e(TAG, "websocket closed: reason:" + reason + " code:" + code);

                    // RECONNECT leaves the looper and socket in place. Only _connected is cleared
                    // below, so sends are refused until the next onOpen.
                    if (WebSocketCloseNotification.RECONNECT == code) {
                        Log.i(TAG, "WebSocket reconnect ...");
                    } else {
                        // Quitting ends this connect thread's loop. That thread then disconnects
                        // and clears its socket if it is still the current one.
                        if (_handleThreadLooper != null) {
                            _handleThreadLooper.quit();
                        }

                        // CONNECTION_LOST raises __socket_close and CANNOT_CONNECT raises
                        // __connect_timeout. PROTOCOL_ERROR and every other code raise
                        // __socket_error.
                        switch (code) {
                            case CONNECTION_LOST:
                                _eventListener.onEvent("__socket_close", null);
                                break;

                            case CANNOT_CONNECT:
                                _eventListener.onEvent("__connect_timeout", null);
                                Log.e(TAG, "connect timeout");
                                break;

                            case PROTOCOL_ERROR:
                                _eventListener.onEvent("__socket_error", null);
                                break;

                            default:
                                _eventListener.onEvent("__socket_error", null);
                                break;
                        }
                    }

                    // Cleared after the events are raised, so an event listener that calls
                    // getConnDurationMs still gets a nonzero duration.
                    _connected = false;
                }
            };
        } else {
            // On a repeat connect the existing handler is reused. The previous socket is
            // disconnected and its thread's looper quit here, before the new thread starts.
            disconnect();
            if (_handleThreadLooper != null) {
                _handleThreadLooper.quit();
            }
        }

        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before Looper.myLooper, which otherwise returns null
                // for this thread.
                Looper.prepare();

                _handleThreadLooper = Looper.myLooper();

                final WebSocketConnection socket = new WebSocketConnection();
                // Published before connect starts. A sendSignaling call in the meantime finds a
                // socket but is still refused by the _connected check.
                _socket = socket;

                try {
                    WebSocketOptions options = new WebSocketOptions();
                    // _timeout_ms bounds both the socket connect and the response waits, and
                    // reconnect attempts are spaced 1000 ms apart.
                    options.setSocketConnectTimeout(_timeout_ms);
                    options.setReconnectInterval(1000);

                    Log.i(TAG, "connecting websocket server: " + url);
                    String[] protocols = new String[1];
                    protocols[0] = "chat";

                    // A WebSocketException here is printed, and the thread still enters its loop,
                    // staying alive until its looper is quit.
                    socket.connect(URI.create(url) , protocols, _socketMessageHandle , options);
                } catch (WebSocketException e) {
                    e.printStackTrace();
                }
                // Blocks until the looper is quit, by onClose for a non-reconnect close or by a
                // later connect.
                Looper.loop();

                Log.i(TAG, "handle thread quit!");

                // Only this thread's own socket is dropped; a later connect may already have
                // replaced it.
                if (_socket == socket) {
                    _socket.disconnect();
                    _socket = null;
                }
            }
        });

        _thread.start();

        return 0;
    }

    /**
     * Sends only the focus user and layout mode of the layout, nested as ctrl_info.video_layout.
     * The caller goes in a from field, unlike the to field of call requests.
     */
    public int controlMCU(String user_id, String session_id,
                          McuCtrlInfo info, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject ctrl = new JSONObject();
            JSONObject layout = new JSONObject();
            layout.put("focus_user", info.video_layout.focus_user);
            layout.put("layout_mode", info.video_layout.layout_mode);
            ctrl.put("video_layout", layout);

            JSONObject param = new JSONObject();
            param.put("from", user_id);
            param.put("session_id", session_id);
            param.put("ctrl_info", ctrl);
            param.put("token", test_sig);
            sendSignaling("request", "_control_mcu", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Copies every SessionInitParam field into the request; passwd and content are added only when
     * they are non-null.
     */
    public int createSession(SessionInitParam params, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_type", params.session_type);
            param.put("title", params.title);
            param.put("is_order", params.is_order);
            param.put("order_starttime", params.order_starttime);
            param.put("is_timelimited", params.is_timelimited);
            param.put("time_duration", params.time_duration);
            param.put("is_multichat",params.is_multichat);
            param.put("max_attender_num", params.max_attender_num);
            param.put("token", test_sig);

            if (params.passwd != null) {
                param.put("passwd", params.passwd);
            }

            if (params.content != null) {
                param.put("content", params.content);
            }

            sendSignaling("request", "_create_session", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Drops the socket reference after disconnecting it. It does not itself quit the looper or
     * change _connected, and it does nothing when there is no socket.
     */
    public void disconnect() {
        if (_socket != null) {
            _socket.disconnect();
            Log.i(TAG, "websocket disconnected.");
            _socket = null;
        }
    }

    /**
     * Toggles a stream type for the given user and is sent without response tracking, so the
     * listener only hears a disconnect refusal or a server answer.
     */
    public int enableStreamTrack(String user_id, String session_id, String streamtype,
                                 boolean enable, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("stream_type", streamtype);
            param.put("enable", enable);
            param.put("token", test_sig);
            sendSignaling("request", "_enable_streamtrack", param, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Logs in with a session token instead of a password. fastLoginEx sends the same _fastlogin
     * name with an extra option field.
     */
    public int fastLogin(String userId, String sessionToken, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", userId);
            param.put("token", sessionToken);
            sendSignaling("request", "_fastlogin", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int fastLoginEx(String userId, String option,
            String sessionToken, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", userId);
            param.put("option", option);
            param.put("token", sessionToken);
            sendSignaling("request", "_fastlogin", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * valid_time_sec and max_share_num are passed to the server as given, with no range check
     * here.
     */
    public int genNewSharedSessionToken(String session_id, int valid_time_sec,
                                        int max_share_num, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_id", session_id);
            param.put("valid_time_sec", valid_time_sec);
            param.put("max_share_num", max_share_num);
            param.put("token", test_sig);

            sendSignaling("request", "_gen_new_sharedsession_token", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * For example, with onOpen at 1000 ms and this call at 4500 ms, the result is 3500. It returns
     * 0 whenever _connected is false, including during a reconnect.
     */
    public long getConnDurationMs() {
        if (_connected) {
            return new Date().getTime() - _connect_time;
        }
        return 0;
    }

    /**
     * Token-authenticated queries such as this one and the session list, user info and user list
     * queries differ only in sig_name and the optional id field.
     */
    public int getSessionInfo(String session_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_id", session_id);
            param.put("token", test_sig);

            sendSignaling("request", "_get_sessioninfo", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getSessionList(String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("token", test_sig);

            sendSignaling("request", "_get_sessionlist", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getSessionUsers(String session_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_id", session_id);
            param.put("token", test_sig);

            sendSignaling("request", "_get_sessionusers", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getUserInfo(String user_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", user_id);
            param.put("token", test_sig);

            sendSignaling("request", "_get_userinfo", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getUserList(String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("token", test_sig);

            sendSignaling("request", "_get_userlist", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads the socket's own state rather than the _connected flag that sendSignaling checks. It
     * returns false once disconnect or the end of the looper thread has cleared _socket.
     */
    public boolean isConnected() {
        if (_socket != null) {
            return _socket.isConnected();
        } else
            return false;
    }

    /**
     * Removes user_id from the session and waits for a response under the default timeout.
     */
    public int kickoutUser(String user_id, String session_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", user_id);
            param.put("session_id", session_id);
            param.put("token", test_sig);
            sendSignaling("request", "_kickout_user", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int leaveSession(String session_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_id", session_id);
            param.put("token", test_sig);
            sendSignaling("request", "_leave_session", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Password login. The device type is fixed to mobile and device_id is the derived _deviceId,
     * as in loginOAuth, loginPassport and loginSharedSession.
     */
    public int login(String name, String passwd, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("uname", name);
            param.put("passwd", passwd);
            param.put("device_type", "mobile");
            param.put("device_id", _deviceId);
            sendSignaling("request", "_login", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int loginOAuth(String oauthUserId, String oauthToken, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("uid", oauthUserId);
            param.put("access_token", oauthToken);
            param.put("device_type", "mobile");
            param.put("device_id", _deviceId);
            sendSignaling("request", "_login_oauth", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int loginPassport(String user_id, String bduss, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("uid", user_id);
            param.put("bduss", bduss);
            param.put("device_type", "mobile");
            param.put("device_id", _deviceId);
            sendSignaling("request", "_login_passport", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Logs in with a session access token alone, with no user id or password, plus the same device
     * fields as the other logins.
     */
    public int loginSharedSession(String session_ac_token, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_ac_token", session_ac_token);
            param.put("device_type", "mobile");
            param.put("device_id", _deviceId);
            sendSignaling("request", "_login_shared_session", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Like every token-only request, it is refused with a 400 disconnect error if the socket has
     * not opened.
     */
    public int logout(String test_sig,RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("token", test_sig);
            sendSignaling("request", "_logout", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int queryInnerIDs(String social_uid, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("social_uid", social_uid);
            param.put("token", test_sig);
            sendSignaling("request", "_query_inner_uids", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Unlike the logins, it sends no device fields and marks the account type as rtc.
     */
    public int register(String name, String password, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("uname", name);
            param.put("passwd", password);
            param.put("account_type", "rtc");
            sendSignaling("request", "_register", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The only request method that passes its own timeout, which applies when it is positive. Only
     * passwd, call_type and phone_number are copied from options; other keys are ignored.
     */
    public int requestCalling(String user_id, String session_id, boolean audio, boolean video,
                              JSONObject options, String test_sig, RTCResponseListener listener, int timeout_ms) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("offer_video", video);
            param.put("offer_audio", audio);
            param.put("token", test_sig);

            if (options != null) {
                if (options.has("passwd")) {
                    param.put("passwd", options.getString("passwd"));
                }

                if (options.has("call_type")) {
                    param.put("call_type", options.getString("call_type"));
                }

                if (options.has("phone_number")) {
                    param.put("phone_number", options.getString("phone_number"));
                }
            }

            sendSignaling("request", "_request_calling", param, true, listener, timeout_ms);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * options is sent as a nested object; with a null options, org.json's put removes the key, so
     * the request carries no options field.
     */
    public int requestIceRestart(String user_id, String session_id, JSONObject options,
                                 String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("options", options);
            param.put("token", test_sig);
            sendSignaling("request", "_request_ice_restart", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The SDP object goes under answer_sdp and is sent without response tracking; sendOffer
     * mirrors this with offer_sdp.
     */
    public int sendAnswer(String user_id, String session_id, JSONObject sdpObj,
                          String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("answer_sdp", sdpObj);
            param.put("token", test_sig);
            sendSignaling("request", "_send_answer", param, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sent without response tracking, so a lost candidate is never reported to the listener.
     */
    public int sendCandidate(String user_id, String session_id, JSONObject candidate,
                             String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("candidate", candidate);
            param.put("token", test_sig);
            sendSignaling("request", "_send_candidate", param, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int sendOffer(String user_id, String session_id, JSONObject sdpObj,
                         String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("to", user_id);
            param.put("session_id", session_id);
            param.put("offer_sdp", sdpObj);
            param.put("token", test_sig);
            sendSignaling("request", "_send_offer", param, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Carries only the token and is sent without response tracking, so it never times out.
     */
    public int sendTick(String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("token", test_sig);
            sendSignaling("request", "_send_tick", param, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Ends the whole session and waits for a response under the default timeout.
     */
    public int shutdownSession(String session_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("session_id", session_id);
            param.put("token", test_sig);
            sendSignaling("request", "_shutdown_session", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sends the callee under callee_id rather than to, and waits for a response under the default
     * timeout.
     */
    public int startSubSession(String callee_id, String session_id, String test_sig, RTCResponseListener listener) {
        try {
            JSONObject param = new JSONObject();
            param.put("callee_id", callee_id);
            param.put("session_id", session_id);
            param.put("token", test_sig);
            sendSignaling("request", "_start_subsession", param, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

}
