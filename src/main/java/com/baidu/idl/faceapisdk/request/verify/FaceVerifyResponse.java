/*
 * Inner verify result: error number and message, a float score and the matched username.
 */
package com.baidu.idl.faceapisdk.request.verify;

public class FaceVerifyResponse {

    public int errnum;
    public String errmsg;
    public float score;
    public String username;

}
