/*
 * Routes a signaling response into client.onResponse along with the stored responseCallback, so
 * the client handles it first; this class adds no logic of its own.
 */
package com.baidu.rtc.sdk;

class ResponseForwarder52 implements RTCResponseListener{
    final RTCClient client;
    final RTCResponseListener responseCallback;

    ResponseForwarder52(RTCClient client, RTCResponseListener responseCallback) {
        this.client = client;
        this.responseCallback = responseCallback;
    }

    public void onResponse(int status, Object response, String description, int requestId) {
        client.onResponse(status, response, description, requestId, responseCallback);
    }}
