/*
 * Manages one RTCClient connection to a signalling server, plus a background looper thread that
 * runs reconnect attempts when auto-connect is on. Connect starts that thread once and then
 * connects. Open, timeout and close events update the shared connected flag, and the listener
 * overload also reports them. Disconnect stops the looper and clears the thread state, so a later
 * Connect starts over. Connect relies on the static instance, so GetInstance must come first.
 */
package com.baidu.rtc.appsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.rtc.sdk.RTCClient;
import com.baidu.rtc.sdk.RTCEventListener;

public class RTCAppManager {
	private static RTCAppManager	instance = null;
	private RTCClient				_client = null;
	/**
	 * Shared by all callbacks: _connected is set on open and cleared on close and by Disconnect,
	 * and _autoconnect stays off until setAutoConnect.
	 */
	static boolean					_connected = false, _autoconnect = false;
	static String					TAG = "RTCClientManager";
	static RTCAppListener			_listener = null;
	private static Thread			_thread = null;
	static Looper					_looper = null;
	static Handler					_handler = null;
	
	private RTCAppManager() {
		
	}
	
	public static RTCAppManager GetInstance() {
		if (instance == null) {
			instance = new RTCAppManager();
		}
		return instance;
	}
	
	public void Connect(String server) {
		// The thread is created once and reused by every Connect until Disconnect clears it.
		if (_thread == null) {
			_thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "thread start...");
					Looper.prepare();
					_looper = Looper.myLooper();
					// Created after prepare, so the handler is bound to this thread's looper and
					// posted retries run here.
					_handler = new Handler();
					Looper.loop();
					Log.i(TAG, "thread quit!");
				}
				
			});
			_thread.start();
		}
		
		instance.GetClient().connect(server, new RTCEventListener() {
			@Override
			public void onEvent(final String type, Object data) {
				// This overload only updates the flag and logs; it never calls _listener.
				if (type.equals("connection_open")) {
					_connected = true;
				} else if (type.equals("connection_timeout")) {
					if (_autoconnect) {
						Log.e(TAG, "连接信令服务器超时，重试...");
						// Posting runs the retry on the looper thread instead of inside this event
						// callback.
						_handler.post(new Runnable() {
							@Override
							public void run() {
								Connect(server);
							}
						});
					} else {
						Log.e(TAG, "连接信令服务器超时");
					}
				} else if (type.equals("connection_close")) {
					// reconnect only if the connection was up, not after an explicit Disconnect
					boolean wasConnected = _connected;
					_connected = false;
					Log.e(TAG, "连接信令服务器中断");
					if (wasConnected && _autoconnect) {
						Log.e(TAG, "重新连接...");
						_handler.post(new Runnable() {
							@Override
							public void run() {
								Connect(server);
							}
						});
					}
				}
			}
		});
	}
	
	public void Connect(String server, RTCAppListener listener) {
		// Stored before connecting so the open or timeout event of this attempt can reach it.
		_listener = listener;
		if (_thread == null) {
			_thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "thread start...");
					Looper.prepare();
					_looper = Looper.myLooper();
					_handler = new Handler();
					Looper.loop();
					Log.i(TAG, "thread quit!");
				}
				
			});
			_thread.start();
		}
		
		instance.GetClient().connect(server, new RTCEventListener() {
			@Override
			public void onEvent(final String type, Object data) {
				if (type.equals("connection_open")) {
					_connected = true;
					_listener.onConnected();
				} else if (type.equals("connection_timeout")) {
					if (_autoconnect) {
						Log.e(TAG, "连接信令服务器超时，重试...");
						// The retry uses the single-argument Connect, so events from later
						// attempts update the flag but do not reach the listener.
						_handler.post(new Runnable() {
							@Override
							public void run() {
								Connect(server);
							}
						});
					} else {
						Log.e(TAG, "连接信令服务器超时");
						// The listener hears of a timeout only when auto-connect is off.
						_listener.onTimeout();
					}
				} else if (type.equals("connection_close")) {
					// reconnect only if the connection was up, not after an explicit Disconnect
					boolean wasConnected = _connected;
					_connected = false;
					Log.e(TAG, "连接信令服务器中断");
					if (wasConnected && _autoconnect) {
						Log.e(TAG, "重新连接...");
						_handler.post(new Runnable() {
							@Override
							public void run() {
								Connect(server);
							}
						});
					}
				}
			}
		});
	}
	
	public void Destroy() {
		_client.destroy();
		_client = null;
		instance = null;
	}
	
	public void Disconnect() {
		Log.e(TAG, "Disconnect");
		// Clearing the flag before disconnect makes the close event it causes skip the reconnect.
		_connected = false;
		instance.GetClient().disconnect();
		// Quitting the looper ends the thread. Clearing _thread lets the next Connect start a new
		// one. The looper is null before Connect, after a Disconnect, or while the new thread has
		// not prepared it.
		if (_looper != null) _looper.quit();
		_looper = null;
		_thread = null;
		_handler = null;
	}
	
	public RTCClient GetClient() {
		if (_client == null) {
			_client = new RTCClient();
		}
		return _client;
	}
	
	/**
	 * True only between an open event and the next close event or Disconnect.
	 */
	public boolean isConnected() {
		return _connected;
	}
	
	public void setAutoConnect(boolean autoconnect) {
		// Takes effect at the next timeout or close event.
		_autoconnect = autoconnect;
	}
}
