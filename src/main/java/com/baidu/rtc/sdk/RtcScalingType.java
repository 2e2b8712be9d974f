package com.baidu.rtc.sdk;

/**
 * Video scaling modes: aspect fit, aspect fill, or plain fill.
 */
public enum RtcScalingType {
   RTC_SCALE_ASPECT_FIT,
   RTC_SCALE_ASPECT_FILL,
   RTC_SCALE_FILL;
}
