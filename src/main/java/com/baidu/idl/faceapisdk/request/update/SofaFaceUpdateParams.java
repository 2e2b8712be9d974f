/*
 * Wraps one set of face-update fields in a list under the command name "Update", passed to the
 * SofaParams base. FaceUpdateRequest keeps the same FaceUpdateParams object, so the images it adds
 * in getBody also show up here.
 */
package com.baidu.idl.faceapisdk.request.update;

import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.SofaParams;

import java.util.ArrayList;

public class SofaFaceUpdateParams extends SofaParams{

    private ArrayList<FaceUpdateParams> params = new ArrayList<FaceUpdateParams>();

    public SofaFaceUpdateParams(FaceUpdateParams _params) {
        super("Update");
        this.params.add(_params);
    }

    /**
     * Callers can set only the public fields; the private ones keep fixed defaults, and clientip
     * is read from SDKUtil.getIPAddress() each time an instance is created.
     */
    public static class FaceUpdateParams {
        private String cmdid = "1000";
        private String appid = "YOUR_APP_ID";
        private String clientip = SDKUtil.getIPAddress();
        private String type = "st_groupverify";
        private String versionnum = "1.0.0";
        public ArrayList<String> images = new ArrayList<String>();
        public String username;
        public String groupid;
        public String phone;
        public String email;

    }

}
