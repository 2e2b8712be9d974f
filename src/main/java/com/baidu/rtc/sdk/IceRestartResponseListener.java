/*
 * Completes one ICE restart round begun by IceCheckTask. A non-100 status leaves the task running,
 * so its next run retries. On status 100 with answer "accept", the initiator resets its local
 * stream and creates a new offer. Any status-100 answer, whether accepted, rejected or unparsable,
 * stops the check task.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the answer to an ICE restart request.
 */
class IceRestartResponseListener implements RTCResponseListener{
    final IceCheckTask check;
    final PeerConnectionClient pc;

    IceRestartResponseListener(IceCheckTask check, PeerConnectionClient pc) {

        this.check = check;
        this.pc = pc;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        if (status != 100) {
            // Note：任意情况失败，继续进行重试
            if (status == 400) {
                Log.w("RTCClient", "Remoter is unreachable. try again...");
            }
        } else {
            try {
                if (((JSONObject) response).getString("answer").equals("accept")) {
                    // 若是邀请方，主动createoffer
                    if (pc.isInitiator()) {
                        pc.resetLocalStream();
                        pc.createOffer(true, true, true);
                    }
                } else {
                    // 被邀请方拒绝了ICE restart
                    Log.e("RTCClient", "Remoter REJECT ice restart");
                }
                check.cancel();
                check.client.stopCheckIceConnStatus(check.sessionId, check.remoterId);
            } catch (JSONException e) {
                e.printStackTrace();
                check.cancel();
                check.client.stopCheckIceConnStatus(check.sessionId, check.remoterId);
            }
        }
        // Cleared on every path, so a task that is still scheduled can send a new request.
        check.isRequesting = false;
    }
}
