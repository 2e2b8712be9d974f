/*
 * Handles an incoming call request: it reads the session fields from the JSON payload, finds or
 * creates that session's SessionInfo in the client's session list, records the caller as a
 * remoter, then re-emits the payload as request_calling.
 */
package com.baidu.rtc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class RequestCallingHandler implements RTCEventListener {
    final RTCClient rtcClient;

    RequestCallingHandler(RTCClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    @Override
    public void onEvent(String event, Object data) {
        try {
            JSONObject calling_pkg = (JSONObject)data;
            String sessionId = calling_pkg.getString("session_id");
            String sessionType = calling_pkg.getString("session_type");
            String callerId = calling_pkg.getString("from");
            int fromSigId = calling_pkg.getInt("from_sig_id");
            String masterId = calling_pkg.getString("master_id");
            // mcu_id is optional; when it is absent it becomes the empty string, and no MCU id is
            // set below.
            String mcuId = calling_pkg.optString("mcu_id", "");
            SessionInfo sessionInfo;
            if ((sessionInfo = this.rtcClient._session_list.get(sessionId)) == null) {
                sessionInfo = new SessionInfo(this.rtcClient, sessionId, sessionType);
                sessionInfo.setMasterID(masterId);
                if (!mcuId.equals("")) {
                    sessionInfo.setMcuID(mcuId);
                }
                sessionInfo.addRemoter(callerId, null);
                this.rtcClient._session_list.put(sessionId, sessionInfo);
            } else {
                sessionInfo.addRemoter(callerId, null);
            }
            this.rtcClient.emit("request_calling", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
