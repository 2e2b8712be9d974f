package com.baidu.idl.ocrapi.request;

/**
 * On success errorType is 0 and errorString null. On failure response is null.
 */
public interface ResponseListener<T> {

    /**
     * @param errorType   如果 成功 默认为0 如果失败则 参照Request子类中定义的失败类型参数 ，或者-1未知类型
     * @param response    正确的返回结果
     * @param errorString 如果有结果会有定义好的错误描述
     */
    void onResponse(int errorType, T response, String errorString);

}
