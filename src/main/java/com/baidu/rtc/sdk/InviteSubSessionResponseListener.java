/*
 * Second step of an accepted invitation. On status 100 it starts the offer on the new peer
 * connection with the audio and video flags kept in the InviteResponseListener; otherwise it
 * raises "event_error" on that listener's event callback.
 */
package com.baidu.rtc.sdk;

/**
 * Creates the offer once the sub session has been started.
 */
class InviteSubSessionResponseListener implements RTCResponseListener{
    final InviteResponseListener invite;
    final PeerConnectionClient pc;

    InviteSubSessionResponseListener(InviteResponseListener invite, PeerConnectionClient pc) {
        this.invite = invite;
        this.pc = pc;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        if (status != 100) {
            invite.eventCallback.onEvent("event_error", invite.client.NewJSONObject("{'error_info': startSubSession}"));
        }  else {
            pc.createOffer(invite.offerAudio, invite.offerVideo, false);
        }
    }}
