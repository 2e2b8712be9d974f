/*
 * JSON-RPC 2.0 style request whose public fields, including a nested params.request, mirror the
 * payload shape. The constructor fills defaults for a missing method and app id.
 */
package com.baidu.liteduapp.feature.money;

public class MoneyRequest {
    public String jsonrpc = "2.0";
    public int id;
    public String method;

    public Param params;

    public static final String APP_ID_FOR_YINTAI = "10000";

    public MoneyRequest(int aId, String aMethod, String aAppId, String aClientIp, String aCmdId, String aVersionNum,
                        String aImage, String imagetype, String contsign) {
        id = aId;
        // A null method becomes "process" only at this level. Param receives the original aMethod
        // but does not read it.
        method = aMethod == null ? "process" : aMethod;
        params = new Param(aId, aMethod, aAppId, aClientIp, aCmdId, aVersionNum, aImage, imagetype, contsign);
    }

    public static class Param {
        Request request;

        public Param(int aId, String aMethod, String aAppId, String aClientIp, String aCmdId, String aVersionNum,
                     String aImage, String imagetype, String contsign) {
            request = new Request();

            // logid, attributelist, imagetype and contsign are fixed here. The imagetype and
            // contsign arguments are not read, so every request carries imagetype 1 and contsign
            // "100", and aId is not copied into the inner request.
            request.logid = 1;
            request.appid = aAppId == null ? APP_ID_FOR_YINTAI : aAppId;
            request.cmdid = aCmdId;
            request.clientip = aClientIp;
            request.attributelist = "";
            request.versionnum = aVersionNum;
            request.imagetype = 1; //  BMP
            request.contsign = "100";

            request.image = aImage;
        }

        public static class Request {
            public int logid;
            public String appid;
            public String cmdid;
            public String clientip;
            public String attributelist;
            public String versionnum;
            public String contsign;
            public String image;
            public int imagetype;
        }
    }
}
