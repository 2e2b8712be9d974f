/*
 * Outer reply of a verify call: an id, plus a result whose _ret carries the FaceVerifyResponse
 * score, username and error fields.
 */
package com.baidu.idl.faceapisdk.request.verify;

public class SofaFaceVerifyResponse {
    
    public int id;
    public SofaFaceVerifyResponseInternal result;
    
    @Override
    public String toString() {
        return "SofaFaceVerifyResponse [id=" + id + ", result=" + result + "]";
    }
    
    /**
     * Non-static inner class, so each instance belongs to an enclosing SofaFaceVerifyResponse.
     */
    public class SofaFaceVerifyResponseInternal{
        public FaceVerifyResponse _ret;
        
        @Override
        public String toString() {
            return "SofaFaceVerifyResponseInternal [_ret=" + _ret + "]";
        }
    }
    
}
