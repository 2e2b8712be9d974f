/*
 * Handles the answer to a session creation request. On status 100 it builds a SessionInfo from the
 * returned ssn_id and mcu_id with this user as master and stores it in client._session_list. For
 * an mcu session it then invites the mcu at once, using the requested media flags and the client's
 * default event callback. The original listener is called afterwards on every path.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the newly created session before passing the response on.
 */
class SessionInitResponseListener implements RTCResponseListener{
    final RTCClient client;
    final SessionInitParam sessionInitParam;
    final RTCResponseListener responseCallback;

    SessionInitResponseListener(RTCClient client, SessionInitParam sessionInitParam, RTCResponseListener responseCallback) {
        this.client = client;
        this.sessionInitParam = sessionInitParam;
        this.responseCallback = responseCallback;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        if (status == 100) {
            SessionInfo ssnInfo;
            try {
                String sessionId = ((JSONObject) response).getString("ssn_id");
                String mcuId = ((JSONObject) response).getString("mcu_id");
                ssnInfo = new SessionInfo(client, sessionId, sessionInitParam.session_type);
                ssnInfo.setMasterID(client._my_uid);
                ssnInfo.setMcuID(mcuId);
                // Stored before the invite so the session can already be found in _session_list
                // when the mcu's answer arrives.
                client._session_list.put(sessionId, ssnInfo);
                 // Note: 若是多人会话，直接发主动邀请
                if (ssnInfo.isMcuSession()) {
                    client.invite(mcuId, sessionId, sessionInitParam.offer_audio, sessionInitParam.offer_video, client._defaultEventCb);
                }
            } catch (JSONException e) {
                // If ssn_id or mcu_id is missing, nothing is stored, yet responseCallback still
                // sees status 100.
                e.printStackTrace();
            }
        }
        responseCallback.onResponse(status, response, description, requestId);
    }}
