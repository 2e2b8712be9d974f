package com.baidu.rtc.sdk;

/**
 * Callback that receives each event by name together with its payload.
 */
public interface RTCEventListener {
   void onEvent(String name, Object data);
}
