/*
 * Callback base class with empty handlers, so subclasses override only the events they need.
 */
package com.baidu.rtc.appsdk;

public class RTCAppClientListener {
	public void onConnected(Object data) {
		
	}
	
	public void onTimeout() {
		
	}
	
	public void onError(Object data) {
		
	}
	
	public void onBinded() {
		
	}
	
	public void onProbed(Object data) {
		
	}
	
	public void onQueryRtcid(Object data) {
		
	}
	
	public void onResponse() {
		
	}
}
