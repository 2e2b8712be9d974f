/*
 * Maps the SDK's log levels onto WebRTC's native tracing. The static block loads the native
 * library and sets defaults of no tracing and error severity. setInnerLevel chooses a trace level
 * and severity pair and enables logcat tracing with them. setLevel only stores the value in _level
 * and does not affect WebRTC.
 */
package com.baidu.rtc.sdk;

import java.util.EnumSet;

import org.webrtc.Logging;
import org.webrtc.Logging.Severity;
import org.webrtc.Logging.TraceLevel;

public class RTCLog {
   private static LogLevel _level;
   private static Logging.TraceLevel webrtc_trace_leave;
   private static Logging.Severity webrtc_severity;

   static {
      // The native library must load before any Logging call; if it fails, class initialisation
      // throws UnsatisfiedLinkError.
      System.loadLibrary("jingle_peerconnection_so");
      _level = LogLevel.RTC_NONE;
      webrtc_trace_leave = Logging.TraceLevel.TRACE_NONE;
      webrtc_severity = Logging.Severity.LS_ERROR;
   }

   public static void setInnerLevel(LogLevel level) {
      switch(level) {
      case RTC_NONE:
         webrtc_trace_leave = Logging.TraceLevel.TRACE_NONE;
         webrtc_severity = Logging.Severity.LS_ERROR;
         break;
      case RTC_DEBUG:
         webrtc_trace_leave = Logging.TraceLevel.TRACE_DEBUG;
         // Debug maps to LS_SENSITIVE, the most verbose severity.
         webrtc_severity = Logging.Severity.LS_SENSITIVE;
         break;
      case RTC_INFO:
         webrtc_trace_leave = Logging.TraceLevel.TRACE_TERSEINFO;
         webrtc_severity = Logging.Severity.LS_INFO;
         break;
      case RTC_WARNING:
         webrtc_trace_leave = Logging.TraceLevel.TRACE_WARNING;
         webrtc_severity = Logging.Severity.LS_WARNING;
         break;
      case RTC_ERROR:
         webrtc_trace_leave = Logging.TraceLevel.TRACE_ERROR;
         webrtc_severity = Logging.Severity.LS_ERROR;
         break;
      default:
         break;
      }

      // Passes a single trace level in the set. Tracing is enabled even for RTC_NONE, with
      // TRACE_NONE and errors only.
      Logging.enableTracing("logcat:", EnumSet.of(webrtc_trace_leave), webrtc_severity);
   }

   public static void setLevel(LogLevel value) {
      _level = value;
   }

   public enum LogLevel {
      RTC_NONE,
      RTC_DEBUG,
      RTC_INFO,
      RTC_WARNING,
      RTC_ERROR;
   }
}
