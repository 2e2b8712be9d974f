package com.baidu.rtc.sdk;

/**
 * Read by setInnerLevel; RTC_NONE still lets WebRTC errors through.
 */
public enum RTCLog$LogLevel {
   RTC_NONE,
   RTC_DEBUG,
   RTC_INFO,
   RTC_WARNING,
   RTC_ERROR;
}
