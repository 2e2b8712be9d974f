/*
 * Post-processes the server's answer to an answerCalling request before passing it to the caller's
 * listener. On status 100 it looks the session up in client._session_list. A declined call removes
 * the caller from a session this user masters, or forgets the session when someone else is master.
 * An accepted call in an mcu session mastered by someone else makes the client invite the mcu, and
 * an AnswerInviteEventListener reports errors from that invite.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

/**
 * Updates the session after answering a call, then passes the response on.
 */
class AnswerCallingResponseListener implements RTCResponseListener{
    final RTCClient client;
    final String sessionId;
    final boolean accept;
    final String callerId;
    final RTCResponseListener responseCallback;

    AnswerCallingResponseListener(RTCClient client, String sessionId,
                                  boolean accept, String callerId,
                                  RTCResponseListener responseCallback) {
        this.client = client;
        this.sessionId = sessionId;
        this.accept = accept;
        this.callerId = callerId;
        this.responseCallback = responseCallback;
    }

    /**
     * Every path calls responseCallback, also a success whose session is no longer known.
     */
    public void onResponse(int status, Object response, String description, int requestId) {
        // 100 is the only status treated as success here; any other status skips all session
        // changes and is only forwarded.
        if (status == 100) {
            SessionInfo ssnInfo = client._session_list.get(sessionId);
            if (ssnInfo == null) {
                Log.e("RTCClient", "answerCalling: get session info failed! ssn_id:" + sessionId);
                responseCallback.onResponse(status, response, description, requestId);
                return;
            }
            if (!accept) {
                // The master keeps the session and drops just the declining caller; a non-master
                // has no further use for the session and forgets it.
                if (ssnInfo.getMasterID() == client._my_uid) {
                    ssnInfo.removeRemoter(callerId);
                } else {
                    client._session_list.remove(sessionId);
                }
            } else {
                // 若是多人会话，被邀请者需要给mcu发主动邀请，上行媒体
                if (ssnInfo.isMcuSession() && ssnInfo.getMasterID() != client._my_uid) {
                    // Both flags are true, and the invite's events go to an
                    // AnswerInviteEventListener that can reach this client through the answer
                    // field.
                    client.invite(ssnInfo.getMcuID(), sessionId, true, true, new AnswerInviteEventListener(this));
                }
            }
        }
        responseCallback.onResponse(status, response, description, requestId);
    }}
