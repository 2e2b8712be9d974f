/*
 * Builds a JSON-RPC 2.0 style request object whose params list holds exactly one Param describing
 * an image submission; its public fields are meant to be read when the object is serialized.
 */
package com.baidu.liteduapp.feature.painting;

import java.util.ArrayList;
import java.util.List;

public class EyeImageRequest {
    public static final String APP_ID_FOR_YINTAI = "YOUR_APP_ID";
    public String jsonrpc = "2.0";
    public int id;
    public String method;
    public List<Param> params;
    
    public EyeImageRequest(int id, String method, String type, String appid, String clientip,
            String cmdid, String versionnum, String latitude, String longitude, String angle,
            String image, String push_apikey, String userid, String receiver) {
        this.id = id;
        
        // A null method, type or appid falls back to "Process", "baidueye" or APP_ID_FOR_YINTAI;
        // every other field is copied as given, nulls included.
        this.method = (method != null)? method : "Process";
        
        params = new ArrayList<Param>();
        // The Param is added to the list before it is filled, which works because the list holds
        // the same object that is then populated.
        Param p = new Param();
        params.add(p);
        p.type = (type != null)? type : "baidueye";
        p.appid = (appid != null)? appid : APP_ID_FOR_YINTAI;
        p.clientip = clientip;
        p.cmdid = cmdid;
        p.versionnum = versionnum;
        p.latitude = latitude;
        p.longitude = longitude;
        p.angle = angle;
        p.image = image;
        p.push_apikey = push_apikey;
        p.userid =userid;
        p.receiver = receiver;
    }
    
    public static class Param {
        public String type;
        public String appid;
        public String clientip;
        public String cmdid;
        public String versionnum;
        public String latitude;
        public String longitude;
        public String angle;
        public String image;
        public String push_apikey;
        public String userid;
        public String receiver;
    }
}
