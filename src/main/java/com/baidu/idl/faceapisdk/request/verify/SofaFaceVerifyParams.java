/*
 * Wraps one FaceVerifyParams in a public list under the command name "Verify", passed to the
 * SofaParams base. FaceVerifyRequest holds the same FaceVerifyParams object and fills its images
 * when the body is sent.
 */
package com.baidu.idl.faceapisdk.request.verify;

import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.SofaParams;

import java.util.ArrayList;

public class SofaFaceVerifyParams extends SofaParams{
    
    public ArrayList<FaceVerifyParams> params = new ArrayList<FaceVerifyParams>();

    public SofaFaceVerifyParams(FaceVerifyParams _params) {
        super("Verify");
        this.params.add(_params);
    }

    /**
     * Callers set groupid; images is replaced by FaceVerifyRequest.getBody, and the private fields
     * keep fixed defaults.
     */
    public static class FaceVerifyParams {
        private String cmdid = "1000";
        private String appid = "YOUR_APP_ID";
        private String clientip = SDKUtil.getIPAddress();
        private String type = "st_groupverify";
        private String versionnum = "1.0.0";
        public ArrayList<String> images = new ArrayList<String>();
        public String groupid;

    }

}
