/*
 * Names the status codes the business server returns to the client, from 0 for success down to -11
 * for rejected image content. The numbers 0 to -11 are the same as in FaceApiErrorCode, so a code
 * read here can be passed to its getErrorMsg.
 */
package com.baidu.idl.faceapisdk.request;

/**
 * Sofa
 * 分组接口 业务服务器返回给客户端的错误码定义
 *
 */
public class FaceApiResponseCode {


    public static final int CODE_SUCCESS = 0;          /**< 成功 */
    public static final int CODE_SYSTEM_ERROR = -1;    /**<  编码错误，或者其他错误从message里面查看  */
    public static final int CODE_USERNAME_ALREADY_EXIST = -2;       /**< 用户名已存在 */
    public static final int CODE_INVALID_USERNAMER = -3;            /**< 用户名不合法 */
    public static final int CODE_FAILURE_SAVE_MODEL = -4;           /**< 存储失败 */
    public static final int CODE_FAILURE_MODEL_ACQUISITION = -5;    /**< 获取模型失败 */
    public static final int CODE_FAILURE_SAVE_USERINFO = -6;        /**< 保存用户信息失败 */
    public static final int CODE_FAILURE_DELETE_USER = -7;          /**< 删除用户失败 */
    public static final int CODE_NO_FACE_DETECTION = -8;            /**< 人脸失败 */
    public static final int CODE_FAILURE_DELETE_MODE = -9;          /**< 删除模型失败  */
    public static final int CODE_FAILURE_GET_MODE = -10;            /**< 获取模型失败  */
    public static final int CODE_FAILURE_PARAMS_ERROR = -11;        /**< 图片内容格式非法、图片过大或者过小等  */


}
