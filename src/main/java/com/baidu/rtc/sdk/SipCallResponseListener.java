/*
 * Second step of a phone call. On success the response names a SIP server, and the client invites
 * that server into the session with the flags true and false. The options carry call_type
 * "sip_phone" and the number, which is what InviteResponseListener checks before using the dialled
 * number as the remote id. A failed request raises "event_error" and sends no invite.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites the SIP server returned in the response to call the phone number.
 */
class SipCallResponseListener implements RTCResponseListener{
    final RTCClient client;
    final String phoneNumber;
    final String sessionId;
    final RTCEventListener eventCallback;

    SipCallResponseListener(RTCClient client, String phoneNumber, String sessionId, RTCEventListener eventCallback) {
        this.client = client;
        this.phoneNumber = phoneNumber;
        this.sessionId = sessionId;
        this.eventCallback = eventCallback;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        if (status != 100) {
            Log.e("RTCClient", "信令:" + description + "响应错误");
            // Like the other request listeners, a failure raises "event_error" carrying the
            // response as "error_info", and no invite is sent.
            try {
                JSONObject json_msg = new JSONObject();
                json_msg.put("error_info", response);
                eventCallback.onEvent("event_error", json_msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // A missing sip_srv_id is only printed by the catch below; no error event is raised on
            // that path.
            String sip_srv_id = ((JSONObject) response).getString("sip_srv_id");
            JSONObject call_param = new JSONObject();
            call_param.put("call_type", "sip_phone");
            call_param.put("phone_number", phoneNumber);
            Log.i("RTCClient", "sipsrvid = " + sip_srv_id + "  sessionid= " + sessionId + "  phone = " + phoneNumber);
            client._invite(sip_srv_id, sessionId, true, false, call_param, eventCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }}
