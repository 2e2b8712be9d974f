/*
 * Outer reply of an update call: an id, plus a result whose _ret carries the FaceUpdateResponse
 * error number and message.
 */
package com.baidu.idl.faceapisdk.request.update;

public class SofaFaceUpdateResponse {
    
    public int id;
    public SofaFaceUpdateResponseIntenal result;
    
    @Override
    public String toString() {
        return "SofaFaceUpdateResponse [id=" + id + ", result=" + result + "]";
    }
    
    /**
     * Non-static inner class, so each instance belongs to an enclosing SofaFaceUpdateResponse.
     */
    public class SofaFaceUpdateResponseIntenal{
        public FaceUpdateResponse _ret;
        
        @Override
        public String toString() {
            return "SofaFaceUpdateResponseIntenal [_ret=" + _ret + "]";
        }
    }
    
}
