package com.baidu.rtc.sdk;

/**
 * RTC Response
 */
public interface RTCResponseListener {
	/**
	 * callback
	 * @param status response code
	 * @param data response data
	 * @param message response message
	 * @param request_id request id
	 */
	public void onResponse(int status, Object data, String message, int request_id);
}
