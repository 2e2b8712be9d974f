/*
 * Plain holder of session settings in public mutable fields; defaults describe an untitled media
 * session with no ordering, time limit or multichat.
 */
package com.baidu.rtc.sdk;

public class SessionInitParam {

	public String session_type = "media";
	public String title = "no title";
	public boolean is_order = false;
	public String order_starttime = "";
	public boolean is_timelimited = false;
	public int time_duration = 0;
	public boolean is_multichat = false;
	public int max_attender_num = 0;
	public String content = null;
	public String passwd = null;
	
	/**
	 * Both offers default to true, so audio and video are on unless cleared.
	 */
	public boolean offer_audio = true;
	public boolean offer_video = true;
}
