/*
 * Relays failures of the mcu invite sent after accepting a call: "invitation_error" and
 * "event_error" are both re-emitted on the client as "event_error", and every other event is
 * dropped.
 */
package com.baidu.rtc.sdk;

/**
 * Forwards invitation errors as client error events.
 */
class AnswerInviteEventListener implements RTCEventListener{
    final AnswerCallingResponseListener answer;

    AnswerInviteEventListener(AnswerCallingResponseListener answer) {
        this.answer = answer;
    }

    public void onEvent(String eventName, Object eventParam) {
        if (eventName.equals("invitation_error") ||  eventName.equals("event_error")) {
            answer.client.emit("event_error", eventParam);
        }
    }}
