/*
 * Keeps one lazily created manager and client. The first GetInstance registers handlers that
 * forward login success, bind, probe, timeout and error events to the static listener stored by
 * the latest Login. Logout clears both, so the next GetInstance builds a fresh client and
 * registers the handlers again.
 */
package com.baidu.rtc.appsdk;

import com.baidu.rtc.sdk.RTCEventListener;

public class RTCAppClientManager {
	private static RTCAppClientManager instance = null;
	private RTCAppClient		_client = null;
	static RTCAppClientListener _listener;
	
	private RTCAppClientManager() {
		
	}
	
	public static RTCAppClientManager GetInstance() {
		if (instance == null) {
			instance = new RTCAppClientManager();
			instance.GetAppClient().on("loginApp_success", new RTCEventListener() {
				@Override
				public void onEvent(String type, Object data) {
					_listener.onConnected(data);
				}
			});
			instance.GetAppClient().on("bind_success", new RTCEventListener() {
				@Override
				public void onEvent(String type, Object data) {
					_listener.onBinded();
				}
			});
			instance.GetAppClient().on("probe_success", new RTCEventListener() {
				@Override
				public void onEvent(String type, Object data) {
					_listener.onProbed(data);
				}
			});
			instance.GetAppClient().on("loginApp_timeout", new RTCEventListener() {
				@Override
				public void onEvent(String type, Object data) {
					_listener.onTimeout();
				}
			});
			instance.GetAppClient().on("loginApp_error", new RTCEventListener() {
				@Override
				public void onEvent(String type, Object data) {
					_listener.onError(data);
				}
			});
		}
		return instance;
	}
	
	public RTCAppClient GetAppClient() {
		if (_client == null) {
			_client = new RTCAppClient();
		}
		return _client;
	}
	
	public void Login(String ak, String at, String token, String clientid, String deviceid, RTCAppClientListener listener) {
		_listener = listener;
		// Goes through the static instance, so GetInstance must have been called first.
		instance.GetAppClient().Login(ak, at, token, clientid, deviceid);
	}
	
	public void Logout() {
		instance.GetAppClient().Logout();
		// With both cleared, the next GetInstance creates a new client and registers the event
		// handlers again.
		_client = null;
		instance = null;
	}
}
