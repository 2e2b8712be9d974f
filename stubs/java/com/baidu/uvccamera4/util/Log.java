/*
 * Stand-in for the UVC camera library's logging helper (com.baidu.uvccamera4.util.Log): hands
 * every call on to android.util.Log.
 */
package com.baidu.uvccamera4.util;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
