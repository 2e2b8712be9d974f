/*
 * Mirrors the Sofa registration reply: an id plus a result object whose _ret field carries the
 * error number and message.
 */
package com.baidu.idl.faceapisdk.request.register;

public class SofaFaceRegisterResponse {
    public int id;
    
    public SofaFaceRegisterResponseInternal result;

    @Override
    public String toString() {
        return "SofaFaceRegisterResponse [id=" + id + ", result=" + result + "]";
    }

    /**
     * Declared as a non-static inner class, so each instance belongs to an enclosing response
     * object.
     */
    public class SofaFaceRegisterResponseInternal {
        public FaceRegisterResponse _ret;

        @Override
        public String toString() {
            return "SofaFaceRegisterResponseInternal [_ret=" + _ret + "]";
        }
        
    }

}
