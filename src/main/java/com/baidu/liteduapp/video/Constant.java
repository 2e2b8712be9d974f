/*
 * Holds the shared constants of the video feature: the signaling server address, intent extra
 * keys, camera type values and the numeric result codes that RTC responses are compared against;
 * RemoteAssistanceActivity reads several of these when it connects, checks query results and
 * starts a call.
 */
package com.baidu.liteduapp.video;

public class Constant {
    public static final String EYE_URL = "http://203.0.113.10/eye";

    public static final String VERSION_NUM = "1.0.0";

    public static final String HOSPITAL_ID = "00001";

    public static final String TYPE = "baidueye_rtc";

    public static final String CMIID = "0X1004";

    /**
     * Secure WebSocket address that connectRTCServer passes to the client manager's Connect, and
     * only when no connection exists yet.
     */
    public static final String SIG_SERVER_URL = "wss://cloudrtc-sig.baidu.com:8000";

    /**sig userId的key值*/
    public static final String EXPERT_SIG_USER_ID = "sig_user_id";


    public static final String APP_ID_FOR_HOSPITAL = "10010";

    public static final String DOCTOR_INFO = "doctor_info";

    public static final String EXPERT_INFO = "expert_info";

    /**
     * Intent extra keys; a value put under one of these can only be read back with the very same
     * key string, so sender and receiver must share these constants.
     */
    public static final String  EXTRA_CALLER_ID = "caller_id";
    public static final String  EXTRA_CALLEE_ID = "calleeId";
    public static final String  EXTRA_CAMERA_TYPE = "camera_type";
    public static final String  EXTRA_SIG_ID = "sig_id";
    public static final String  EXTRA_SESSION_ID = "sesssion_id";

    /**
     * Camera type values sent as the camera type extra when a call starts.
     */
    public static final String CAMERA_FRONT = "front";

    public static final String CAMERA_BACK = "back";

    public static final String CAMERA_UVC = "uvc_camera";

    /**
     * Response code of a successful RTC request.
     */
    public static final int RESULT_SUCCESS = 100;

    /** 登录时间超时*/
    public static final int LOGIN_TIME_OUT = 400;

    /** 密码错误 */
    public static final int LOGIN_PWD_ERROR = 401;

    /**用户名错误*/
    public static final int LOGIN_USERNAME_ERROR = 402;

    /**用户已经登录*/
    public static final int LOGIN_USER_LOGINED = 404;

    public static final String IS_EXPERT = "isexpert";

    public static final String GET_EXPERT_LIST = "getexpertlist";

    public static final String GET_PHYSICIAN_LIST = "getphysicianlist";

}
