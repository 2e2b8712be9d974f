/*
 * Holds the error number and message of a registration reply, read from the _ret object.
 */
package com.baidu.idl.faceapisdk.request.register;

/**
 * 请求返回数据
 *
 */
public class FaceRegisterResponse   {
    public int errnum;
    public String errmsg;
    
    @Override
    public String toString() {
        return "FaceRegisterResponse [errnum=" + errnum + ", errmsg=" + errmsg + "]";
    }
    

}
