/*
 * Maps face-service status codes to user-facing messages in Chinese and English. A static block
 * fills two HashMaps keyed by the code constants. getErrorMsg picks one of the maps from the
 * application context's language, using DeviceUtils.isEn.
 */
package com.baidu.idl.faceapisdk.request;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.util.DeviceUtils;

import java.util.HashMap;

/**
 * 用户管理错误信息集合
 *
 */
public class FaceApiErrorCode {
    /**
     * For 0 to -11 these are the same numbers as in FaceApiResponseCode, and 0 also matches the
     * success value FaceRegisterManager compares against.
     */
    public static final int NORMAL = 0;                        // 正常
    public static final int ERROR_TYPE_OTHER = -1;            // 未知
    public static final int ERROR_TYPE_USERNAME_EXIST = -2;    // 用户名已存在
    public static final int ERROR_TYPE_USERNAME_NOTEXIST = -3;    //用户名不存在
    public static final int ERROR_TYPE_MODEL_SAVE = -4;        // 特征值存储失败
    public static final int ERROR_TYPE_MODEL_GET = -5;            // 获取特征值失败
    public static final int ERROR_TYPE_SAVE_USERNAME = -6;        // 保存用户名失败
    public static final int ERROR_TYPE_USERNAME_DELETE = -7;    // 删除用户名失败
    public static final int ERROR_TYPE_NO_FACE = -8;            // 无人脸
    public static final int ERROR_TYPE_MODEL_DELETE = -9;            // 删除特征值失败
    public static final int ERROR_TYPE_MODEL_EXTRACT = -10;            // 特征值提取失败
    public static final int ERROR_TYPE_IMAGE = -11;            // 图片质量检测未通过
    /**
     * Codes -13 and 100 have no entry in either map, so getErrorMsg returns null for them, as it
     * does for any code not listed.
     */
    public static final int ERROR_TYPE_GROUP_NOT_CREATE = -13;    // 组未创建
    public static final int ERROR_TYPE_NO_RESULT = 100;            // 人脸搜索没结果

    /**
     * Public and mutable; the static block fills both maps once, when the class loads. Several
     * codes share one Chinese text: -4, -5, -6, -7, -9 and -10 all map to the same message.
     */
    public static HashMap<Integer, String> sErrorMsg = new HashMap<Integer, String>();
    public static HashMap<Integer, String> sErrorMsgEn = new HashMap<Integer, String>();

    static {
        sErrorMsg.put(NORMAL, "success");
        sErrorMsg.put(ERROR_TYPE_OTHER, "未知失败，可能是连接断开，内部超时，系统错误等,请重试.");
        sErrorMsg.put(ERROR_TYPE_USERNAME_EXIST, "用户已注册过.");
        sErrorMsg.put(ERROR_TYPE_USERNAME_NOTEXIST, "用户未在系统中进行验证时返回");
        sErrorMsg.put(ERROR_TYPE_MODEL_SAVE, "服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_MODEL_GET, "服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_SAVE_USERNAME, "服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_USERNAME_DELETE, "服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_NO_FACE, "无法获取图片中人脸.");
        sErrorMsg.put(ERROR_TYPE_MODEL_DELETE, "服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_MODEL_EXTRACT, "服务保存用户数据失败.");
        sErrorMsg.put(ERROR_TYPE_IMAGE, "可能传输内容非图片、图片过大等.");

        sErrorMsgEn.put(NORMAL, "success");
        sErrorMsgEn.put(ERROR_TYPE_OTHER, "Error");
        sErrorMsgEn.put(ERROR_TYPE_USERNAME_EXIST, "User exist");
        sErrorMsgEn.put(ERROR_TYPE_USERNAME_NOTEXIST, "User not exist");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_SAVE, "Save faild");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_GET, "Request faild");
        sErrorMsgEn.put(ERROR_TYPE_SAVE_USERNAME, "Save faild");
        sErrorMsgEn.put(ERROR_TYPE_USERNAME_DELETE, "User deleted");
        sErrorMsgEn.put(ERROR_TYPE_NO_FACE, "Can't get face");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_DELETE, "Save faild");
        sErrorMsgEn.put(ERROR_TYPE_MODEL_EXTRACT, "Request faild");
        sErrorMsgEn.put(ERROR_TYPE_IMAGE, "Request faild");
    }

    //Error details
    public static String getErrorMsg(int status) {
        // The language is checked on every call, so the result follows the current device setting;
        // an unknown status gives null rather than a default text.
        return DeviceUtils.isEn(DuEyeApplication.getContext()) ? sErrorMsgEn.get(status) : sErrorMsg.get(status);
    }
}
