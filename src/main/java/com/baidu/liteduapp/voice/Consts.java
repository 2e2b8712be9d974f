/*
 * Collects the voice module's shared constants: speech service credentials, intent actions and
 * extra keys for broadcasting recognition results and camera commands, integer command codes, and
 * request timing values.
 */
package com.baidu.liteduapp.voice;

public class Consts {
    //百度云voice api key secret
    public static final String API_KEY = "YOUR_VOICE_API_KEY";
    public static final String SECRET_KEY = "YOUR_VOICE_SECRET_KEY";
    //头部提示的异常码
    public static final String KEY_ERROR_CODEO = "KeyErrorCode";
    // 根据语音分析出要执行的动作
    public static final String KEY_EXTRAS_START_OR_STOP = "action";
    // 录音结束后解码出的音频的置信度
    public static final String KEY_EXTRAS_CONFIDENCE = "KeyConfidence";
    // 录音结束后解码出的原始文本
    public static final String KEY_EXTRAS_ORIGINAL_TEXT = "KeyOriginalText";
    //启动或者结束语音识别的intent的action
    public final static String INTENT_ACTION_START_VOICE = "android.intent.action.STARTVOICE";
    public static final String INTENT_ACTION_ERROR_RECOGNITION_RESULT = "android.intent.action.ErrorRecognitionResult";
    public static final String INTENT_ACTION_PARTIAL_RECOGNITION_RESULT = "android.intent.action.PartialRecognitionResult";
    public static final String INTENT_ACTION_RECOGNITION_RESULT = "android.intent.action.RecognitionResult";

    // 从底层获取到语音的开始声或者结束声的action
    public final static String CAMERA_ACTION = "android.intent.action.CameraCommand";
    public final static String CAMERA_COMMAND = "KeyCammeraCommand";
    /**
     * These values overlap the codes below (4 equals VALUE_STOP_RECOGNITION), so a receiver must
     * know which extra key a value came from before reading it.
     */
    public final static int CAMERA_COMMAND_GENERAL = 4;
    public final static int CAMERA_COMMAND_AUTO_RECOGNITION = 5;

    // 从底层获取开始或者结束录音的命令
    public static final int VALUE_START_DECODE = 1;
    public static final int VALUE_STOP_DECODE = 2;
    public static final int VALUE_START_RECOGNITION = 3;
    public static final int VALUE_STOP_RECOGNITION = 4;
    // 服务端没有响应的时候的超时时间
    public static final int REQUEST_TIME_OUT = 20000;
    // volley请求发送失败后的重试时间
    public static final int REQUEST_RETRY_TIME = 1;
}
