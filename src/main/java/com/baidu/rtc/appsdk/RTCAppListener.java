/*
 * Callback base with empty connect and timeout handlers that RTCAppManager calls.
 */
package com.baidu.rtc.appsdk;

public class RTCAppListener {
	public void onConnected() {
		
	}
	
	public void onTimeout() {
		
	}
}
