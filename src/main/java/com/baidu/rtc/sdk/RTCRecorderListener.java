package com.baidu.rtc.sdk;

/**
 * record components listener
 */
public interface RTCRecorderListener {
	/**
	 * Passed to onError. Codec errors are reported when encoder creation fails.
	 */
	public enum RecorderError {
        AudioCodecError, VideoCodecError, MuxError
    }
    /**
     * Error emit callback
     * @param error the error that occurred
     */
    public void onError(RecorderError error);
}
