/*
 * Pairs an AllDataInfo result in shitu with a ZhonceResponse whose only field is zcid.
 */
package com.baidu.liteduapp.http.beans.recognize;

import com.baidu.liteduapp.http.beans.recognize.stu.AllData.AllDataInfo;

public class GeneralRecognizeResponse {

    public AllDataInfo shitu;
    public ZhonceResponse zhongce;

    public static class ZhonceResponse{
        public String zcid;
    }
}
