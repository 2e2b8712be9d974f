package com.baidu.rtc.sdk;

/**
 * Transport for encoded protocol bytes; RTCData ignores the returned int.
 */
public interface RTCData$SendMessageHook {
   int send(byte[] data);
}
