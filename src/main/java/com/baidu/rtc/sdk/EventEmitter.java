/*
 * Maps each event name to at most one listener and calls it when the event is emitted.
 */
package com.baidu.rtc.sdk;

import java.util.HashMap;

/**
 * 发射事件
 */
public class EventEmitter {
    private HashMap<String, RTCEventListener> events = new HashMap<>();

    public void clearAllListener() {
        events.clear();
    }

    public void on(String event, RTCEventListener l) {
        // A new registration replaces the earlier listener for the same name.
        if (events.containsKey(event)) events.remove(event);
        events.put(event, l);
    }

    public void emit(String event, Object data) {
        RTCEventListener l = events.get(event);
        // Emitting an event that has no listener does nothing.
        if (l != null) {
            l.onEvent(event, data);
        }
    }
}
