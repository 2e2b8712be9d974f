/*
 * Maps face service error codes to Chinese and English messages held in two static maps filled
 * when the class loads. getErrorMsg picks a map by the application's language and looks the code
 * up. FaceFeature uses it for the errnum in a verify reply and for the code passed to a failed
 * caption request. The constants are negative codes apart from NORMAL (0) and ERROR_TYPE_NO_RESULT
 * (100).
 */
package com.baidu.liteduapp.feature.face;

import android.content.Context;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.util.DeviceInfo;

import java.util.HashMap;

public class FaceApiErrorCode {
    public static final int NORMAL = 0;

    /**
     * Both maps hold the same twelve keys: 0 and -1 through -11.
     */
    public static HashMap<Integer, String> sErrorMsg = new HashMap<Integer, String>();
    public static HashMap<Integer, String> sErrorMsgEn = new HashMap<Integer, String>();

    //其他识别错误类型
    public static final int ERROR_TYPE_OTHER = -1;
    //用户已经存在
    public static final int ERROR_TYPE_USERNAME_EXIST = -2;
    //用户不存在
    public static final int ERROR_TYPE_USERNAME_NOTEXIST = -3;
    //注册新用户，服务器存数据失败
    public static final int ERROR_TYPE_MODEL_SAVE = -4;
    //训练人脸模型，从服务器获取特征模型失败
    public static final int ERROR_TYPE_MODEL_GET = -5;

    //注册失败，服务器存储用户信息失败
    public static final int ERROR_TYPE_SAVE_USERNAME = -6;
    //删除用户失败，服务器删除用户信息失败
    public static final int ERROR_TYPE_USERNAME_DELETE = -7;
    //无法获取图片中的人脸
    public static final int ERROR_TYPE_NO_FACE = -8;
    //删除用户模型失败，服务器删除用户模型时发生错误。
    public static final int ERROR_TYPE_MODEL_DELETE = -9;
    //训练人脸用户，从服务器提取特征模型失败
    public static final int ERROR_TYPE_MODEL_EXTRACT = -10;
    //图片错误
    public static final int ERROR_TYPE_IMAGE = -11;
    // 没有反回结果
    public static final int ERROR_TYPE_NO_RESULT = 100;
    //分组不存在
    public static final int ERROR_TYPE_GROUP_NOT_CREATE = -13;


    static {
        // Several codes share one save-failure text, so the message alone does not identify the
        // code.
        sErrorMsg.put(NORMAL ,"success");
        sErrorMsg.put(ERROR_TYPE_OTHER ,"未知失败，可能是连接断开，内部超时，系统错误等,请重试.");
        sErrorMsg.put(ERROR_TYPE_USERNAME_EXIST ,"用户已注册过.");
        sErrorMsg.put(ERROR_TYPE_USERNAME_NOTEXIST ,"用户未在系统中进行验证时返回");
        sErrorMsg.put(ERROR_TYPE_MODEL_SAVE ,"服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_MODEL_GET ,"服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_SAVE_USERNAME ,"服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_USERNAME_DELETE ,"服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_NO_FACE ,"无法获取图片中人脸.");
        sErrorMsg.put(ERROR_TYPE_MODEL_DELETE ,"服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_MODEL_EXTRACT ,"服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_IMAGE ,"可能传输内容非图片、图片过大等.");



        sErrorMsgEn.put(NORMAL ,"success");
        sErrorMsgEn.put(ERROR_TYPE_OTHER ,"Error");
        sErrorMsgEn.put(ERROR_TYPE_USERNAME_EXIST ,"User exist");
        sErrorMsgEn.put(ERROR_TYPE_USERNAME_NOTEXIST ,"User not exist");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_SAVE ,"Save faild");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_GET ,"Request faild");
        sErrorMsgEn.put(ERROR_TYPE_SAVE_USERNAME ,"Save faild");
        sErrorMsgEn.put(ERROR_TYPE_USERNAME_DELETE ,"User deleted");
        sErrorMsgEn.put(ERROR_TYPE_NO_FACE ,"Can't get face");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_DELETE ,"Save faild");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_EXTRACT ,"Request faild");
        sErrorMsgEn.put(ERROR_TYPE_IMAGE ,"Request faild");

    }

    /**
     * Takes the language from the application instance rather than from a caller's context. Codes
     * with no entry, such as ERROR_TYPE_NO_RESULT (100) or ERROR_TYPE_GROUP_NOT_CREATE (-13), get
     * null from HashMap.get.
     */
    public static String getErrorMsg(int errcode) {
        Context context = DuEyeApplication.getInstance();
        if (DeviceInfo.isEnglish(context)) {
            return sErrorMsgEn.get(errcode);
        }
        return sErrorMsg.get(errcode);
    }


}
