/*
 * Holds the inner result of an update call, an error number and a message, with a text form for
 * logging.
 */
package com.baidu.idl.faceapisdk.request.update;

public class FaceUpdateResponse {

    public int errnum;
    public String errmsg;

    @Override
    public String toString()
    {
        return "FaceRegisterResponse [errnum=" + errnum + ", errmsg=" + errmsg + "]";
    }

}
