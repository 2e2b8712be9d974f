package com.baidu.idl.stu.data.listener;

import com.baidu.idl.stu.data.ResponseContentError;

/**
 * DataRequest 的请求回调接口，成功失败
 */
public abstract class DataResponseListener<T> {
    /**
     * 对返回结果进行校验处理，内容不正确时抛出ResponseContentError
     *
     * @throws ResponseContentError
     */
    public void onParseNetworkResponse(T data) throws ResponseContentError {

    }

    /**
     * 请求完成，获取数据
     */
    public abstract void onResponse(int status, T data, String error);

}
